/*
 * Holds the state of a suspended fetchNetwork call on a MainViewModel. The invokeSuspend method
 * records the resumed result and re-enters fetchNetwork with this object.
 */
package app.ui.main;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

/**
 * Continuation of MainViewModel.fetchNetwork.
 */
@DebugMetadata(c = "com.cydetro.ralnerix.ui.main.MainViewModel", f = "MainViewModel.kt", l = { 60, 63, 68, 81, 85, 87 }, m = "fetchNetwork")
public final class FetchNetworkContinuation extends ContinuationImpl {
    // This is fixed at construction and is the instance passed back into fetchNetwork. The
    // separate mutable mainViewModel field is not set in this class.
    public final MainViewModel viewModel;
    public List items;
    public Object result;
    public int label;
    public MainViewModel mainViewModel;
    public FetchNetworkContinuation(MainViewModel mainViewModel, Continuation<? super FetchNetworkContinuation> continuation) {
        super((Continuation) continuation);
        this.viewModel = mainViewModel;
    }

    @Override
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        // This sets the sign bit of label while keeping its lower bits. It happens before the
        // static fetchNetwork is re-entered with this continuation.
        this.label |= Integer.MIN_VALUE;
        return MainViewModel.fetchNetwork(this.viewModel, this);
    }
}
