/*
 * Builds a PageCache on each get call. It resolves four providers at that moment: two I2.a_2
 * values, a PageCacheConfig and a ContextConfig. The String name provider is passed through
 * unresolved.
 */
package app.di;

public final class PageCacheFactory implements B2.b_2 {
    public final N6.a_2<String> nameProvider;
    public final N6.a_2<PageCacheConfig> pageCacheProvider;
    public final N6.a_2<ContextConfig> pagesProvider;
    public final N6.a_2<I2.a_2> primaryConfig;
    public final N6.a_2<I2.a_2> secondaryConfig;


    /**
     * The parameter order differs from the field order. Note that pageProvider is stored in
     * pagesProvider, so a caller must pass the arguments in this order, not the order the fields
     * are declared in.
     */
    public PageCacheFactory(N6.a_2<I2.a_2> primaryConfig, N6.a_2<I2.a_2> secondaryConfig, N6.a_2<PageCacheConfig> pageCacheProvider, N6.a_2<ContextConfig> pageProvider, N6.a_2<String> nameProvider) {
        this.primaryConfig = primaryConfig;
        this.secondaryConfig = secondaryConfig;
        this.pageCacheProvider = pageCacheProvider;
        this.pagesProvider = pageProvider;
        this.nameProvider = nameProvider;
    }

    @Override
    public final Object get() {
        // Each provider is called exactly once per get, and a new PageCache is created every time.
        I2.a_2 primaryPersistence = primaryConfig.get();
        I2.a_2 secondaryPersistence = secondaryConfig.get();
        PageCacheConfig pageCacheConfig = pageCacheProvider.get();
        ContextConfig pageConfig = pagesProvider.get();

        // the name is handed over as its provider, not as a resolved value
        return new PageCache(primaryPersistence, secondaryPersistence, pageCacheConfig, pageConfig, nameProvider);
    }
}
