package com.syvonix.finowork.notice;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.event.RxBus;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.DateUtils;
import com.syvonix.finowork.R;
import com.syvonix.finowork.model.Notice;
import com.syvonix.finowork.model.NoticeKt;
import com.syvonix.finowork.model.NoticeReceiver;
import com.syvonix.finowork.model.NoticeRefreshEvent;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The notice list of the work tab: all, sent or received notices (NoticeViewModel), pull to
 * refresh, the next page when the end is reached; a row opens the notice, the button writes one.
 */
public final class NoticeActivity extends BaseActivity {
    private static final String[] FILTER_LABELS = {"\u5168\u90e8", "\u6211\u53d1\u51fa\u7684", "\u6211\u6536\u5230\u7684"};
    private NoticeViewModel viewModel;
    private final NoticeAdapter adapter = new NoticeAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(ServiceLocator.getInstance().getOptions().work.workCircleName);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        viewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(() -> viewModel.loadNotices(1));
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                Boolean loading = viewModel.getLoading().getValue();
                Boolean hasData = viewModel.getHasData().getValue();
                if (dy > 0 && !view.canScrollVertically(1) && (loading == null || !loading)
                        && (hasData == null || hasData)) {
                    viewModel.loadNotices(viewModel.getPage() + 1);
                }
            }
        });

        final TextView filter = (TextView) findViewById(R.id.tv_filter);
        filter.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(this, v);
            for (int i = 0; i < FILTER_LABELS.length; i++) {
                menu.getMenu().add(0, i, i, FILTER_LABELS[i]);
            }
            menu.setOnMenuItemClickListener(item -> {
                viewModel.getFilterType().setValue(item.getItemId());
                viewModel.loadNotices(1);
                return true;
            });
            menu.show();
        });
        findViewById(R.id.fab_add_notice).setOnClickListener(v ->
                ARouter.getInstance().build("/finowork/noticeCreateActivity").navigation(this));

        viewModel.getFilterType().observe(this, (Observer<Integer>) type -> filter.setText(FILTER_LABELS[type]));
        viewModel.getLoading().observe(this, (Observer<Boolean>) loading -> refreshLayout.setRefreshing(Boolean.TRUE.equals(loading)));
        viewModel.getNotices().observe(this, (Observer<List<Notice>>) notices -> adapter.setNotices(notices));

        getOnDestroyDisposer().add(RxBus.instance.getBus().filter(event -> event instanceof NoticeRefreshEvent)
                .subscribe(event -> viewModel.loadNotices(1)));
        viewModel.loadNotices(1);
    }

    private void openNotice(Notice notice) {
        String myUserId = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId();
        String status = null;
        for (NoticeReceiver receiver : notice.getReceivers()) {
            if (receiver.getFcid().equals(myUserId)) {
                status = receiver.getStatus();
            }
        }
        ARouter.getInstance().build("/finowork/noticeDetailActivity")
                .withString(NoticeKt.EXTRA_NOTICE_ID, notice.getId())
                .withString(NoticeKt.EXTRA_STATUS, status)
                .withString(NoticeKt.EXTRA_CREATOR, notice.getCreator().getFcid())
                .withInt("unreadReplyCount", notice.getUnreadReplyCount())
                .navigation(this);
    }

    private final class NoticeAdapter extends RecyclerView.Adapter<NoticeHolder> {
        private final List<Notice> notices = new ArrayList<>();

        void setNotices(List<Notice> list) {
            notices.clear();
            if (list != null) {
                notices.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public NoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NoticeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false));
        }

        @Override
        public void onBindViewHolder(NoticeHolder holder, int position) {
            final Notice notice = notices.get(position);
            ((TextView) holder.itemView.findViewById(R.id.creator)).setText(notice.getCreator().getName());
            ((TextView) holder.itemView.findViewById(R.id.time)).setText(
                    DateUtils.TimeFormatter.formatTime(holder.itemView.getContext(), notice.getCreateTime()));
            ((TextView) holder.itemView.findViewById(R.id.notice_content)).setText(notice.getContent().getMessage());
            holder.itemView.setOnClickListener(v -> openNotice(notice));
        }

        @Override
        public int getItemCount() {
            return notices.size();
        }
    }

    private static final class NoticeHolder extends RecyclerView.ViewHolder {
        NoticeHolder(View itemView) {
            super(itemView);
        }
    }
}
