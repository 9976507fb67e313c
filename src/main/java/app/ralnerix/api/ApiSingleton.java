/*
 * Holds the one instance, made when the class loads; the private constructor stops code elsewhere
 * from making more.
 */
package app.ralnerix.api;

import org.jetbrains.annotations.NotNull;

public final class ApiSingleton {
    @NotNull
    public static final ApiSingleton INSTANCE = new ApiSingleton();

    private ApiSingleton() {}
}
