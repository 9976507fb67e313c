/*
 * Builds a coroutine body, run as a two-argument function, that shows an error toast and finishes
 * with Unit; each run uses a fresh instance.
 */
package app.ralnerix.api;

import com.cydetro.common.ToastUtils;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

@DebugMetadata(f = "RetrofitClient.kt", l = {}, m = "invokeSuspend", c = "com.cydetro.ralnerix.http.RetrofitClientKt$toastError$2")
public final class ToastErrorContinuation extends U6.i_2 implements Function2 {
    public ToastErrorContinuation(Continuation<? super ToastErrorContinuation> completion) {
        super(2, (Continuation) completion);
    }

    @Override
    @NotNull
    public final Continuation b(@NotNull Continuation completion, Object value) {
        return new ToastErrorContinuation(completion);
    }

    @Override
    public final Object h(Object scope, Object completion) {
        // Ignores the scope, then builds a new instance and runs its body at once with Unit as the
        // resumed result.
        return new ToastErrorContinuation((Continuation) completion).s(Unit.INSTANCE);
    }

    @Override
    public final Object s(@NotNull Object result) {
        // Rethrows if the resumed result holds a failure, so the toast shows only on a successful
        // resume.
        ResultKt.throwOnFailure(result);
        ToastUtils.showError("error");
        return Unit.INSTANCE;
    }
}
