/*
 * Holds the state of a suspended updateCoverData call. The invokeSuspend method records the
 * result, sets the sign bit of label and re-enters updateCoverData on the saved view model with
 * null, false and this continuation.
 */
package app.ui.main;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

/**
 * Continuation of MainViewModel.updateCoverData.
 */
@DebugMetadata(c = "com.cydetro.ralnerix.ui.main.MainViewModel", f = "MainViewModel.kt", l = { 115, 119 }, m = "updateCoverData")
public final class UpdateCoverDataContinuation extends ContinuationImpl {

    public final MainViewModel viewModel;
    public Object result;
    public int label;
    // This separate mutable field is distinct from the final viewModel and is not set in this
    // class. The same applies to coverId, coverName and coverList.
    public MainViewModel  mainViewModel;
    public String coverId;
    public String coverName;
    public Collection coverList;


    public UpdateCoverDataContinuation(final MainViewModel viewModel, Continuation<? super UpdateCoverDataContinuation> uContinuation) {
        super((Continuation) uContinuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(@NotNull Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        // The call always uses null and false for the two leading arguments when re-entered from
        // here.
        return viewModel.updateCoverData(null, false, this);
    }
}
