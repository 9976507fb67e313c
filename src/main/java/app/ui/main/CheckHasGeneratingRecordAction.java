/*
 * A two-argument suspend lambda that reports whether any stored song is currently generating. It
 * reads every row from the song DAO of the shared database instance and returns a boxed Boolean.
 * It never returns the suspension marker, so every call runs to completion.
 */
package app.ui.main;

import com.cydetro.ralnerix.room.RalneRixDatabase;
import com.cydetro.ralnerix.room.SongEntity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

@DebugMetadata(c = "com.cydetro.ralnerix.ui.main.MainViewModel$checkHasGeneratingRecord$2", f = "MainViewModel.kt", l = {}, m = "invokeSuspend")
public final class CheckHasGeneratingRecordAction extends SuspendLambda implements Function2 {
      // The arity of 2 matches invoke, which takes the scope and the continuation.
      public CheckHasGeneratingRecordAction(Continuation<? super CheckHasGeneratingRecordAction> uContinuation) {
           super(2, (Continuation) uContinuation);
      }

    @Override
    @NotNull
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> completion) {
        // The value argument is ignored. Only the completion continuation is carried into the new
        // instance, through b.
        return b(completion, value);
    }

    @NotNull
    public final Continuation b(@NotNull Continuation continuation, Object obj) {
        return new CheckHasGeneratingRecordAction(continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation uContinuation = (Continuation) obj2;
        // Each call builds a fresh instance and runs it at once with Unit as the incoming result.
        // The scope is cast but not otherwise used.
        return new CheckHasGeneratingRecordAction(uContinuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NotNull Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If a failure result was delivered, it is rethrown here before any database access.
        ResultKt.throwOnFailure(obj);
        // getAll loads the entire table, so the cost grows with the number of songs.
        ArrayList list = RalneRixDatabase.instance.songDao().getAll();

        boolean z = false;
        // An empty list skips the loop and yields false. Otherwise the loop stops at the first
        // match. For example, with the list [idle, generating, idle] it stops at the second
        // element and returns true.
        if (!list.isEmpty()) {
            Iterator it = list.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (((SongEntity) it.next()).isGenerating()) {
                        z = true;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // Any element that is not a SongEntity would already have failed with a ClassCastException
        // inside the loop.
        return Boolean.valueOf(z);
    }
}
