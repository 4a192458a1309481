/*
 * Shows the user's point score and a list of earning tasks built from string and icon resources,
 * then fills each task row with credits and counts fetched from the server. onCreate builds the
 * toolbar, header and task rows first, so the row TextView arrays exist before onStart fires the
 * request whose success handler writes into them. Each clickable task row carries its index as a
 * tag. onClick handles trade-money and rule taps directly and sends every other tapped view to
 * onTaskClick, which opens the screen for that index. showDetails maps server detail types onto
 * those same row indices.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.UserApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.db.Post;
import tv.v51.android.model.IntegralBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.common.FriendInvitationActivity;
import tv.v51.android.ui.mine.edit.EditInformationActivity;
import tv.v51.android.ui.mine.integral.IntegralDetailActivity;
import tv.v51.android.ui.mine.integral.MyAccountActivity;
import tv.v51.android.ui.mine.integral.TradeMoneyActivity;
import tv.v51.android.ui.post.create.CreatePostActivity;
import tv.v51.android.ui.sign.SignInActivity;

import unnamed.ApiError;
import unnamed.UserSession;
import unnamed.ViewFinder;
import unnamed.DataUtils;

/**
 * 我的-》积分
 */

public class MineIntegralActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Request code handed to TradeMoneyActivity.start together with the parsed score.
     */
    public static final int REQUEST_CODE_TRADE_MONEY = 11;

    private static final String EXTRA_USER = "user";

    /**
     * Task ids double as row positions in the mine_integral_tasks string array: row i gets tag i
     * if clickable and is written by showTaskDetail at index i, so the order here must match the
     * resource order.
     */
    private static final int TASK_SIGN_IN = 0;
    private static final int TASK_NO_ACTION_FIRST = 1;
    private static final int TASK_NO_ACTION_SECOND = 2;
    private static final int TASK_CREATE_POST = 3;
    private static final int TASK_MY_ACCOUNT = 4;
    private static final int TASK_EDIT_INFO = 5;
    private static final int TASK_APP_RATE = 6;
    private static final int TASK_INVITATION = 7;

    private TextView totalScoreView;
    /**
     * Parallel arrays indexed by task id, each sized to the number of task strings and filled in
     * setupTasks.
     */
    private View[] taskViews;
    private TextView[] taskIntegralViews;
    private TextView[] taskCountViews;

    private UserBean user;
    private IntegralBean integral;
    private BaseApiCallback<IntegralBean> integralRequest;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    /**
     * CLEAR_TOP clears any activities above an existing instance of this screen.
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, because Android requires it
     * when starting an activity from outside an activity.
     */
    public static void start(Context context, UserBean user) {
        Intent starter = new Intent(context, MineIntegralActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra(EXTRA_USER, user);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.showBackTitleRes(R.string.mine_integral);
        presenter.setRightTextRes(R.string.mine_integral_detail_short);
        presenter.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegralDetailActivity.start(MineIntegralActivity.this);
            }
        });

        Intent intent = getIntent();
        user = intent.getParcelableExtra(EXTRA_USER);

        totalScoreView = ViewFinder.find(this, R.id.tv_mine_integral_total);
        ViewFinder.find(this, R.id.tv_mine_integral_trade_money).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_mine_integral_rule).setOnClickListener(this);

        // setupTasks must run here, before onStart loads data, so that showTaskDetail finds its
        // arrays filled.
        setupHeader();
        setupTasks();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_integral;
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadIntegral();
    }

    private void loadIntegral() {
        // A new callback is created for each load and stored in integralRequest, replacing the
        // previous one.
        integralRequest = new BaseApiCallback<IntegralBean>(this, "") {
            @Override
            public void onSuccess(IntegralBean integralBean) {
                super.onSuccess(integralBean);
                integral = integralBean;
                // integral stays null until this first success, so the trade-money click ignores
                // taps before then.
                totalScoreView.setText(integral.score);
                // Task rows are updated from the same response, after the total score.
                showDetails(integralBean.detail);
            }

            @Override
            public void onFailure(ApiError e) {
                // errors with code 400 are not reported
                if (e.code != 400) {
                    super.onFailure(e);
                }
            }
        };

        // The session token is passed with the score request.
        String token = UserSession.getInstance().getToken(this);
        UserApi.request("score", integralRequest, token);
    }

    @Override
    public void onClick(View v) {
        // Task rows have no fixed ids, so they fall through to the default branch and are resolved
        // by their tag.
        switch (v.getId()) {
            case R.id.tv_mine_integral_trade_money:
                if (integral == null) {
                    break;
                }
                // score is held as a string, so it is converted with DataUtils.parseNumber before
                // being passed on.
                TradeMoneyActivity.start(this, REQUEST_CODE_TRADE_MONEY,
                        DataUtils.parseNumber(integral.score));
                break;
            case R.id.tv_mine_integral_rule:
                IntegralRulesActivity.start(this);
                break;
            default:
                onTaskClick(v);
                break;
        }
    }

    /**
     * Views without an Integer tag are ignored, including the two no-action rows, which never get
     * a tag. Ids without a case, such as 1 and 2, also do nothing.
     */
    private void onTaskClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int taskId = (Integer) tag;
            switch (taskId) {
                case TASK_SIGN_IN:
                    SignInActivity.start(this);
                    break;
                case TASK_CREATE_POST:
                    Post post = new Post();
                    CreatePostActivity.startWithPost(this, post);
                    break;
                case TASK_MY_ACCOUNT:
                    MyAccountActivity.start(this);
                    break;
                case TASK_EDIT_INFO:
                    EditInformationActivity.start(this);
                    break;
                case TASK_APP_RATE:
                    // Builds a market URI from this app's own package name and lets the user pick
                    // a store app through a chooser titled with mine_integral_app_store_rate.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(goToMarket, getString(R.string.mine_integral_app_store_rate)));
                    break;
                case TASK_INVITATION:
                    FriendInvitationActivity.start(this);
                    break;
            }
        }
    }

    private void setupHeader() {
        ImageView header = ViewFinder.find(this, R.id.iv_mine_integral_header);
        header.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.setImageResource(R.drawable.img_mine_integral);
    }

    /**
     * Inflates one row per entry of mine_integral_tasks and appends each to ll_tasks, with a grey
     * divider between rows.
     */
    private void setupTasks() {
        String[] taskStrs = getResources().getStringArray(R.array.mine_integral_tasks);
        taskViews = new View[taskStrs.length];
        taskIntegralViews = new TextView[taskStrs.length];
        taskCountViews = new TextView[taskStrs.length];
        ViewGroup rootView = ViewFinder.find(this, R.id.ll_tasks);
        TypedArray iconsIds = getResources().obtainTypedArray(R.array.mine_integral_tasks_icons);
        LayoutInflater inflater = LayoutInflater.from(this);
        View line;
        String[] message;
        TextView title;
        int iconId;
        for (int i = 0; i < taskStrs.length; i++) {
            taskViews[i] = inflater.inflate(R.layout.item_mine_integral_task, rootView, false);
            taskIntegralViews[i] = ViewFinder.findIn(taskViews[i], R.id.tv_mine_integral_task_integral);
            taskCountViews[i] = ViewFinder.findIn(taskViews[i], R.id.tv_mine_integral_task_count);
            // Each entry is split on commas: the first part is the title and an optional second
            // part is the initial count text. For example, an entry "A,B" gives title A and count
            // B, while "A" leaves the count view untouched.
            message = taskStrs[i].split(",");
            // A missing icon yields 0, which setCompoundDrawablesWithIntrinsicBounds treats as no
            // drawable.
            iconId = iconsIds.getResourceId(i, 0);
            title = ViewFinder.findIn(taskViews[i], R.id.tv_mine_integral_task_title);
            title.setText(message[0]);
            title.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            if (message.length > 1) {
                taskCountViews[i].setText(message[1]);
            }
            // these two tasks are not clickable and show no arrow
            if(i == TASK_NO_ACTION_FIRST || i == TASK_NO_ACTION_SECOND) {
                ImageView arrowView = ViewFinder.findIn(taskViews[i], R.id.iv_mine_integral_arrow);
                arrowView.setVisibility(View.INVISIBLE);
            } else {
                taskViews[i].setOnClickListener(this);
                taskViews[i].setTag(i);
            }
            rootView.addView(taskViews[i]);
            // No divider follows the last row, so eight tasks give eight rows and seven dividers.
            if (i != taskStrs.length - 1) {
                line = inflater.inflate(R.layout.line_grey_ededed, rootView, false);
                rootView.addView(line);
            }
        }
        // A TypedArray must be recycled after use; the icons are read inside the loop, so this
        // comes after it.
        iconsIds.recycle();
    }

    /**
     * Details with an unlisted type are skipped, and an empty list leaves the rows as built. For
     * example, a detail with type 9 updates row 6 (TASK_APP_RATE), and type 15 updates row 7.
     */
    public void showDetails(List<IntegralBean.DetailBean> details) {
        for (IntegralBean.DetailBean detail : details) {
            if (detail.type == 1) {
                showTaskDetail(TASK_SIGN_IN, detail);
            } else if (detail.type == 5) {
                showTaskDetail(TASK_NO_ACTION_FIRST, detail);
            } else if (detail.type ==6) {
                showTaskDetail(TASK_NO_ACTION_SECOND, detail);
            } else if (detail.type== 2) {
                showTaskDetail(TASK_CREATE_POST, detail);
            } else if (detail.type== 7) {
                showTaskDetail(TASK_MY_ACCOUNT, detail);
            } else if (detail.type == 8) {
                showTaskDetail(TASK_EDIT_INFO, detail);
            } else if (detail.type == 9) {
                showTaskDetail(TASK_APP_RATE, detail);
            } else if (detail.type == 15) {
                showTaskDetail(TASK_INVITATION, detail);
            }
        }
    }

    /**
     * taskId indexes the row arrays directly, so it must be below the number of task strings.
     */
    private void showTaskDetail(int taskId, IntegralBean.DetailBean detail) {
        taskIntegralViews[taskId].setText(detail.credits);
        taskCountViews[taskId].setText(detail.num);
    }
}
