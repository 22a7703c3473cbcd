package com.syvonix.finowork.todo;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.event.RxBus;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finowork.R;
import com.syvonix.finowork.api.TodoApi;
import com.syvonix.finowork.api.TodoApi2;
import com.syvonix.finowork.model.Content;
import com.syvonix.finowork.model.Ownership;
import com.syvonix.finowork.model.Todo;
import com.syvonix.finowork.model.TodoRefreshEvent;

import io.reactivex.Completable;

import java.util.List;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a to-do, or edits the one named by the "todoId" extra (TodoListActivity starts it both
 * ways). Saving posts a TodoRefreshEvent, which makes the list fetch again.
 */
@Route(path = "/finowork/todoActivity")
public final class TodoActivity extends BaseActivity {
    private static final String TAG = "TodoActivity";
    /** The to-do being edited; null while creating one or before it has loaded. */
    private Todo todo;
    private String todoId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        todoId = getIntent().getStringExtra("todoId");
        if (todoId != null) {
            getOnDestroyDisposer().add(RxExtensionsKt.asyncIO(TodoApi2.create().todoDetail(todoId, myUserId()))
                    .subscribe((List<Todo> list) -> {
                        if (!list.isEmpty()) {
                            todo = list.get(0);
                            ((EditText) findViewById(R.id.et_content)).setText(todo.getContent().getBody());
                        }
                    }, e -> {
                        AppLogger.logErrorWithThrowable(TAG, "todoDetail", e);
                        ToastsKt.toast(this, (CharSequence) "\u52a0\u8f7d\u5931\u8d25");
                    }));
        }
    }

    private static String myUserId() {
        return ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.complete) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        String body = ((EditText) findViewById(R.id.et_content)).getText().toString().trim();
        if (body.isEmpty()) {
            ToastsKt.toast(this, (CharSequence) "\u8bf7\u8f93\u5165\u5185\u5bb9");
            return;
        }
        TodoApi api = TodoApi2.create();
        String userId = myUserId();
        Completable request;
        final Todo saved;
        if (todo != null) {
            todo.getContent().setBody(body);
            saved = todo;
            request = api.updateTodo(todo, userId);
        } else if (todoId != null) {
            // the to-do has not loaded yet
            return;
        } else {
            long now = System.currentTimeMillis();
            saved = new Todo(null, null, userId, null, null, new Content(body, "m.text", null, null),
                    new Ownership(0L, 1, now, now, null));
            request = api.createTodo(saved, userId);
        }
        getOnDestroyDisposer().add(RxExtensionsKt.completableIoMain(request).subscribe(() -> {
            RxBus.instance.post(new TodoRefreshEvent(todoId != null ? todoId : "", saved));
            ToastsKt.toast(this, (CharSequence) "\u4fdd\u5b58\u6210\u529f");
            finish();
        }, e -> {
            AppLogger.logErrorWithThrowable(TAG, "saveTodo", e);
            ToastsKt.toast(this, (CharSequence) "\u4fdd\u5b58\u5931\u8d25");
        }));
    }
}
