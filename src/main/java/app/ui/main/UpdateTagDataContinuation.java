/*
 * Holds the state of a suspended updateTagData call. When resumed it stores the result, sets the
 * sign bit of label and calls updateTagData on the saved view model with null and itself.
 */
package app.ui.main;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

/**
 * Continuation of MainViewModel.updateTagData.
 */
@DebugMetadata(c = "com.cydetro.ralnerix.ui.main.MainViewModel", f = "MainViewModel.kt", l = { 93, 96 }, m = "updateTagData")
public final class UpdateTagDataContinuation extends ContinuationImpl {

    public UpdateTagDataContinuation(final MainViewModel viewModel, Continuation<? super UpdateTagDataContinuation> uContinuation) {
        super((Continuation) uContinuation);
        this.viewModel = viewModel;
    }

    // tagList, mainViewModel, tagName and tags are not written in this class. Only result and
    // label change in invokeSuspend.
    public Collection tagList;
    public Object result;
    public MainViewModel  mainViewModel;
    public String tagName;
    public List tags;
    public int label ;
    public final MainViewModel viewModel;
    @Override
    public final Object invokeSuspend(@NotNull Object obj) {
        result = obj;
        // The OR adds only the sign bit, so the lower bits of label stay as they were before
        // re-entry.
        label |= Integer.MIN_VALUE;
        return viewModel.updateTagData(null, this);
    }
}
