/*
 * Holds the state of a suspended removeTrainModel call. On resume it stores the result, sets the
 * sign bit of label and calls removeTrainModel on the saved view model with a null entity and
 * itself.
 */
package app.ui.main;

import org.jetbrains.annotations.NotNull;

import com.cydetro.ralnerix.room.VoiceTrainEntity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

/**
 * Continuation of MainViewModel.removeTrainModel.
 */
@DebugMetadata(c = "com.cydetro.ralnerix.ui.main.MainViewModel", f = "MainViewModel.kt", l = { 182, 184 }, m = "removeTrainModel")
public final class RemoveTrainModelContinuation extends ContinuationImpl {
    // This class never writes the model field. Only result and label are updated in invokeSuspend.
    public VoiceTrainEntity model;
    public final MainViewModel viewModel;
    public Object result;
    public int label;

    public RemoveTrainModelContinuation(MainViewModel mainViewModel, Continuation<? super RemoveTrainModelContinuation> continuation) {
        super((Continuation) continuation);
        this.viewModel = mainViewModel;
    }

    @Override
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The entity argument is null on re-entry, so anything needed from it has to come from
        // this continuation.
        return viewModel.removeTrainModel(null, this);
    }
}
