/*
 * Holds the state of a suspended fetchTrainList call. The invokeSuspend method stores the resumed
 * result, flags label and calls fetchTrainList again on the saved view model, passing this object.
 */
package app.ui.main;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

/**
 * Continuation of MainViewModel.fetchTrainList.
 */
@DebugMetadata(c = "com.cydetro.ralnerix.ui.main.MainViewModel", f = "MainViewModel.kt", l = { 154, 155, 157 }, m = "fetchTrainList")
public final class FetchTrainListContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public final MainViewModel viewModel;
    // Only result and label are written inside this class. The trains list is left as whatever
    // value is assigned to it from outside.
    public List trains;

    public FetchTrainListContinuation(final MainViewModel viewModel, Continuation<? super FetchTrainListContinuation> uContinuation) {
        super((Continuation) uContinuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(@NotNull Object obj) {
        result = obj;
        // The OR sets only the sign bit, and the existing lower bits of label are kept.
        label |= Integer.MIN_VALUE;
        return viewModel.fetchTrainList(this);
    }
}
