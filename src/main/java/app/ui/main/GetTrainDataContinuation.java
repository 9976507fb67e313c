/*
 * Holds the state of a suspended getTrainData call. The invokeSuspend method stores the result,
 * sets the sign bit of label and calls getTrainData again on the saved view model with false and
 * itself as the continuation.
 */
package app.ui.main;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

/**
 * Continuation of MainViewModel.getTrainData.
 */
@DebugMetadata(c = "com.cydetro.ralnerix.ui.main.MainViewModel", f = "MainViewModel.kt", l = 135, m = "getTrainData")
public final class GetTrainDataContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MainViewModel viewModel;

    public GetTrainDataContinuation(MainViewModel mainViewModel, Continuation<? super GetTrainDataContinuation> continuation) {
        super((Continuation) continuation);
        this.viewModel = mainViewModel;
    }

    @Override
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // false is always passed as the boolean argument when the call is re-entered from here.
        return viewModel.getTrainData(false, this);
    }
}
