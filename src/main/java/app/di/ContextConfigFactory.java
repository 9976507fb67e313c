/*
 * Builds a ContextConfig on each get call from three providers: a Context, a String name and an
 * Integer size.
 */
package app.di;

import android.content.Context;

public final class ContextConfigFactory implements B2.b_2 {
    public final N6.a_2<Context> contextProvider;
    public final N6.a_2<String> stringProvider;
    public final N6.a_2<Integer> sizeProvider;

    public ContextConfigFactory(N6.a_2<Context> contextProvider, N6.a_2<String> stringProvider, N6.a_2<Integer> sizeProvider) {
        this.contextProvider = contextProvider;
        this.stringProvider = stringProvider;
        this.sizeProvider = sizeProvider;
    }

    @Override
    public final Object get() {
        Context context = contextProvider.get();
        String name = stringProvider.get();
        // The Integer is unboxed here, so a provider that returns null fails with a
        // NullPointerException before the ContextConfig is built.
        int size = sizeProvider.get().intValue();
        return new ContextConfig(context, name, size);
    }
}
