/*
 * Holds the state of a suspended generateInternal call. When resumed, it stores the result, sets
 * the sign bit of label and calls generateInternal on the saved view model with null for its first
 * two arguments and itself as the continuation.
 */
package app.ui.main;

import app.ui.ApiResponse;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

/**
 * Continuation of MainViewModel.generateInternal.
 */
@DebugMetadata(c = "com.cydetro.ralnerix.ui.main.MainViewModel", f = "MainViewModel.kt", l = { 261, 264 }, m = "generateInternal")
public final class GenerateInternalContinuation extends ContinuationImpl {
    // The request, the mutable mainViewModel field and the other fields are not written here. Only
    // result and label change in this class.
    public ApiResponse request;
    public final MainViewModel viewModel;
    public MainViewModel mainViewModel;
    public Object result;
    public int label;

    public GenerateInternalContinuation(final MainViewModel viewModel, Continuation<? super GenerateInternalContinuation> uContinuation) {
        super((Continuation) uContinuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Both leading arguments are passed as null, and only this continuation carries the call's
        // context.
        return viewModel.generateInternal(null, null, this);
    }
}
