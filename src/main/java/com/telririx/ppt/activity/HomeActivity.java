/*
 * Runs the main screen: three bottom tabs whose fragments are added on first use and then shown or
 * hidden in one container, a header whose title and right icon follow the selected tab, and a
 * floating menu that starts creating a new file after asking for storage permissions. On startup
 * setDatas selects tab 0, builds the floating menu, may show the agreement and membership popups,
 * requests the VIP list, may show a maintenance overlay, and downloads missing template and script
 * files. onSuccess tags each network response by its body type and posts it to the handler, which
 * writes VIP lists, refreshed sessions and polled order results into the shared UserContants
 * state. A creation choice is kept in createIndex: startCreate sets it, onPermission uses it, and
 * the back key, the main button and onCompletePermission clear it.
 */
package com.telririx.ppt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.MyMD5Util;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.activity.BaseHomeActivity;
import com.telririx.doclib.activity.ReceiveFileActivity;
import com.telririx.doclib.bean.OrderStatusBean;
import com.telririx.doclib.bean.UserSessionBean;
import com.telririx.doclib.bean.VipListsBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.event.ExpiredEventMsg;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.TimeUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.ppt.R;
import com.telririx.ppt.fragment.DocFragment;
import com.telririx.ppt.fragment.FolderFragment;
import com.telririx.ppt.fragment.MyFragment;
import com.telririx.ppt.listener.OnAgreeListener;
import com.telririx.ppt.listener.OnHeaderListener;
import com.telririx.ppt.view.AgreementView;
import com.telririx.ppt.view.HeaderView;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import com.wangjie.rapidfloatingactionbutton.listener.OnRapidClickListener;
import com.wangjie.rapidfloatingactionbutton.util.RFABTextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HomeActivity extends BaseHomeActivity implements OnHeaderListener, OnAgreeListener, RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener, OnRapidClickListener {

    private RapidFloatingActionLayout rfaContainer; //悬浮按钮使用
    private RapidFloatingActionButton rfabtnCreate;
    private RapidFloatingActionHelper rfabHelper;

    /**
     * Tab buttons in the same order as fragments, so one index (0, 1 or 2) selects both the button
     * and its fragment.
     */
    private Button[] Tabs;
    private Button btnClock;
    private Button btnFolder;
    private Button btnMy;
    private RelativeLayout rlCcontainer;
    private RelativeLayout rlService;
    private TextView tvServiceDesc; //服务器维护中的文字提示

    private Fragment[] fragments;
    private DocFragment docFragment;
    private FolderFragment folderFragment;
    private MyFragment myFragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction transaction;
    /**
     * Index of the visible tab. It starts at 0, so setReplace treats tab 0 as already current on
     * its first call.
     */
    private int currentTabIndex;

    private HeaderView headerView;
    private AgreementView agreementView;

    /**
     * Set by the first back press and cleared after 5 seconds or by any tab switch. While it is
     * set, the next back press sends the task to the background.
     */
    private boolean back = false;
    private Message msg;
    /**
     * Order number being polled. noTime is the delay in milliseconds before the next poll and also
     * the limit that ends polling.
     */
    private String no;
    private long noTime = 0;

    /**
     * Menu item index waiting for the permission result, or -1 when no creation is pending.
     */
    private int createIndex = -1;
    private OrderStatusBean orderStatusBean;
    private UserSessionBean userSessionBean;
    private VipListsBean vipListsBean;
    private Uri uri;

    /**
     * Message codes for this activity's handler. They must differ from the response codes 1, 2 and
     * 3 used in onSuccess.
     */
    private static final int CREATE = 10001;
    private static final int VIPTIPS = 20001;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClock: //文件
                // Only the first tab shows the floating create menu. The other two hide it.
                switchTab(View.VISIBLE, R.mipmap.icon_search, getString(R.string.tab_headline), 0);
                break;
            case R.id.btnFolder: //文件夹
                switchTab(View.GONE, R.mipmap.icon_add_folder, getString(R.string.tab_folder), 1);
                break;
            case R.id.btnMy: //我的
                // Falls back to the fixed label when nobody is logged in.
                switchTab(View.GONE, R.mipmap.icon_setting_dark, UserContants.userBean != null ? UserContants.userBean.getNickname() : "我的", 2);
                break;
            default:
                break;
        }
    }

    public void setHomeTitle(String title) {
        if (headerView != null && !StringUtils.isEmpty(title)) {
            headerView.setTitle(title);
        }
    }

    /**
     * Updates the header before swapping fragments. vis sets the visibility of the floating menu
     * container, res is the header's right icon and index picks the tab.
     */
    public void switchTab(int vis, int res, String title, int index) {
        rfaContainer.setVisibility(vis);
        headerView.setRightIco(res);
        headerView.setTitle(title);
        setReplace(index);
    }

    @Override
    protected void onPermission() {
        // Runs only for the permission request made by startCreate, which sets permissionType to
        // 1. Values 0 to 4 match the wrapper indexes given to the floating menu items in
        // setRapidButton.
        if (permissionType == 1) {
            if (createIndex == 0) {
                Jump(NewWordActivity.class);
            } else if (createIndex == 1) {
                Jump(NewPptxActivity.class);
            } else if (createIndex == 2) {
                // For item 2, the class chosen depends on whether UserContants.verCode is greater
                // than the version stored in SharedUtils.
                if (UserContants.verCode > SharedUtils.getVersion(this)) {
                    Jump(NewExcelActivity.class);
                } else {
                    Jump(NewXlsxActivity.class);
                }
            } else if (createIndex == 3) {
                Jump(NewPdfActivity.class);
            } else if (createIndex == 4) {//快速笔记
                Jump(NewDoobleActivity.class);
            }
            // Cleared after one jump, so a later permission result cannot reopen the same screen.
            createIndex = -1;
        }
    }

    @Override
    public void setContentView() {
        // Replaces the process VM policy with one built from an empty builder before the layout is
        // inflated. Any exception here is swallowed, so the layout still loads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            } catch (Exception e) {

            }
        }
        setContentView(R.layout.activity_home);

    }

    @Override
    public void initViews() {
        btnClock = (Button) findViewById(R.id.btnClock);
        btnFolder = (Button) findViewById(R.id.btnFolder);
        btnMy = (Button) findViewById(R.id.btnMy);
        rlCcontainer = (RelativeLayout) findViewById(R.id.rlCcontainer);
        rlService = (RelativeLayout) findViewById(R.id.rlService);
        tvServiceDesc = (TextView) findViewById(R.id.tvServiceDesc);

        // The header and agreement views are built in code, not found in the layout. Their
        // listeners are attached later in setListener.
        headerView = new HeaderView(this);
        agreementView = new AgreementView(this);
        // The maintenance overlay starts hidden. Only setRepair can show it.
        rlService.setVisibility(View.GONE);

        rfabtnCreate = (RapidFloatingActionButton) findViewById(R.id.rfabtnCreate);
        rfaContainer = (RapidFloatingActionLayout) findViewById(R.id.rfaContainer);
    }


    @Override
    public void initDatas() {
        // The base class setup runs first, then the manager and the fragment and tab arrays are
        // built. setDatas and setListener both depend on these arrays.
        super.initDatas();
        fragmentManager = getSupportFragmentManager();
        Tabs = new Button[]{btnClock, btnFolder, btnMy};
        docFragment = new DocFragment();
        folderFragment = new FolderFragment();
        myFragment = new MyFragment();
        fragments = new Fragment[]{
                docFragment,
                folderFragment,
                myFragment,
        };
        setBar(headerView);

        // Runs last so that a shared file is forwarded only after the tab state exists.
        goJump();
    }

    private void goJump() {
        // Set only when this activity was launched with a stream extra. The URI and the original
        // MIME type are passed on unchanged to ReceiveFileActivity.
        uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            intent = new Intent(this, ReceiveFileActivity.class);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(getIntent().getType());
            Jump(intent);
        }
    }

    private void getVipLists() {
        // The reply returns through onSuccess as a VipListsBean, and the handler's case 1 stores
        // it.
        sendParams(apiAskService.viplists("docthree"), 0);
    }

    @Override
    public void setDatas() {
        setLoginUser();
        // Shows the membership popup through the handler, so it appears after the rest of this
        // setup.
        if (isVipTips()) handler.sendEmptyMessage(VIPTIPS);
        setReplace(0);
        // This is the only place rfabHelper is assigned, so setListener, which uses rfabHelper,
        // needs setDatas to have run first.
        setRapidButton(); //悬浮按钮
        showPolicies();
        getVipLists();
        setRepair();
        downJs();
        downTemp();
    }

    private void setRapidButton() {
        RapidFloatingActionContentLabelList rfaContent = new RapidFloatingActionContentLabelList(this);
        rfaContent.setOnRapidFloatingActionContentLabelListListener(this);
        List<RFACLabelItem> items = new ArrayList<>();
        // The document, table and PDF items appear only when UserContants.verCode is not greater
        // than the stored version. The presentation item depends on getCould returning 1, and the
        // handwriting item is always added. Each wrapper value is the createIndex that
        // onPermission later handles.
        if (UserContants.verCode <= SharedUtils.getVersion(this)) {
            items.add(new RFACLabelItem<Integer>()
                    .setLabel("文档")
                    .setResId(R.mipmap.icon_fab_docx_create)
                    .setIconNormalColor(0xff4991f2)
                    .setIconPressedColor(0xff67a3f4)
                    .setWrapper(0)
            );
        }
        if (SharedUtils.getCould(this) == 1) {
            items.add(new RFACLabelItem<Integer>()
                    .setLabel("演示")
                    .setResId(R.mipmap.icon_fab_pptx_create)
                    .setIconNormalColor(0xfff46d43)
                    .setIconPressedColor(0xfffb9879)
                    .setWrapper(1)
            );
        }
        if (UserContants.verCode <= SharedUtils.getVersion(this)) {
            items.add(new RFACLabelItem<Integer>()
                    .setLabel("表格")
                    .setResId(R.mipmap.icon_fab_xlsx_create)
                    .setIconNormalColor(0xff1fbb7d)
                    .setIconPressedColor(0xff57e2ab)
                    .setWrapper(2)
            );
        }
        if (UserContants.verCode <= SharedUtils.getVersion(this)) {
            items.add(new RFACLabelItem<Integer>()
                    .setLabel("PDF")
                    .setResId(R.mipmap.icon_fab_pdf_create)
                    .setIconNormalColor(0xffeb5451)
                    .setIconPressedColor(0xfffa8380)
                    .setWrapper(3)
            );
        }
        items.add(new RFACLabelItem<Integer>()
                .setLabel("手写")
                .setResId(R.mipmap.icon_fab_finger_default)
                .setIconNormalColor(0xff7c70dc)
                .setIconPressedColor(0xff9f94f6)
                .setWrapper(4)
        );
        // The shadow offset of 0 dp puts the shadow evenly around each icon, with a 5 dp radius.
        rfaContent
                .setItems(items)
                .setIconShadowRadius(RFABTextUtil.dip2px(this, 5))
                .setIconShadowColor(0x20313236)
                .setIconShadowDy(RFABTextUtil.dip2px(this, 0))
        ;
        // Binds the button, the container and the label list together. Taps on the items come back
        // through onRFACItemLabelClick and onRFACItemIconClick.
        rfabHelper = new RapidFloatingActionHelper(
                this,
                rfaContainer,
                rfabtnCreate,
                rfaContent
        ).build();
    }

    //在线维护服务
    private void setRepair() {
        if (UserContants.appBean != null) {
            setLoginUser();
            // The overlay appears only when getRepair returns 0 and no user is logged in. It also
            // hides the floating menu, so nothing new can be created behind it.
            if (UserContants.appBean.getRepair() == 0 && UserContants.userBean == null) {
                rlService.setVisibility(View.VISIBLE);
                rfaContainer.setVisibility(View.GONE);
                try {
                    // Any exception while building the text is ignored, so the overlay stays
                    // visible even without its description.
                    tvServiceDesc.setText(UserContants.appBean.getRepairDesc() + "\n" + UserContants.appBean.getRepairTime());
                } catch (Exception ignore) {
                }
            }
        }
    }

    private void showPolicies() {
        // The popup cannot be closed with back or an outside tap. The user must choose, and
        // onAgreeYes or onAgreeNo handles the choice.
        if (!SharedUtils.getAgreement(this)) {
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(agreementView)
                    .show();
        }
    }

    @Override
    public void setListener() {
        btnClock.setOnClickListener(this);
        btnFolder.setOnClickListener(this);
        btnMy.setOnClickListener(this);
        headerView.setOnHeaderListener(this);
        agreementView.setOnAgreeListener(this);
        rfabHelper.setOnRapidClickListener(this);
    }

    @Override
    public void ResumeDatas() {
        if (headerView != null) {
            headerView.setUser();
        }
    }

    /**
     * Refreshes the header and the first two fragments after a login change. myFragment is not
     * notified here.
     */
    public void setUser() {
        if (headerView != null) {
            headerView.setUser();
        }
        if (docFragment != null) {
            docFragment.changeUser();
        }
        if (folderFragment != null) {
            folderFragment.changeUser();
        }
    }

    public void setReplace(int index) {
        try {
            // Any tab change cancels a pending back-to-exit.
            back = false;
            transaction = fragmentManager.beginTransaction();
            // Each fragment is added once. After that it is only shown or hidden, so its state is
            // kept between switches.
            if (!fragments[index].isAdded()) {
                transaction.add(R.id.rlCcontainer, fragments[index]);
            }
            // On the first call, currentTabIndex is still 0, so tab 0 is hidden and then shown
            // again in the same transaction and ends up visible.
            if (currentTabIndex > -1) {
                transaction.hide(fragments[currentTabIndex]);
                Tabs[currentTabIndex].setSelected(false);
                Tabs[currentTabIndex].setTextColor(getResources().getColor(R.color.tab_normal));
            }
            // Allowing state loss means a switch made after the state is saved is applied instead
            // of throwing. Any exception is printed and the previous tab stays selected.
            transaction.show(fragments[index]).commitAllowingStateLoss();
            Tabs[index].setSelected(true);
            Tabs[index].setTextColor(getResources().getColor(R.color.tab_press));
            currentTabIndex = index;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateUI(long id) {
        // Each UI update hook ignores ids of 0 or below and only forwards valid ids to the
        // fragment that owns the list.
        if (id > 0) {
            if (docFragment != null) {
                docFragment.updateDocLists(id);
            }
        }
    }

    @Override
    protected void delUpdateUI(long id) {
        if (id > 0) {
            if (docFragment != null) {
                docFragment.delDocLists(id);
            }
        }
    }

    @Override
    protected void moveUpdateUI(long folderId) {
        if (folderId > 0) {
            if (docFragment != null) {
                docFragment.moveUpdateUI(folderId);
            }
        }
    }

    @Override
    protected void recoveryUpdateUI(long id) {
        if (id > 0) {
            if (docFragment != null) {
                docFragment.recoveryUpdateUI(id);
            }
        }
    }

    @Override
    protected void updateFolderUI(long id) {
        if (id > 0) {
            if (folderFragment != null) {
                folderFragment.updateFolders(id);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts. Auto-repeats go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (back) {
                // Moves the task to the background but does not finish the activity.
                moveTaskToBack(false);
                return true;
            } else {
                // The first press also closes the floating menu and drops any pending creation
                // before arming exit.
                rfaContainer.collapseContent();
                createIndex = -1;
                back = true;
                // BACKSYS clears back after 5000 ms, so a second press after that starts over.
                handler.sendEmptyMessageDelayed(BACKSYS, 5000);//取消退出模式
                ToastUtils.show(this, "再按一次退出");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHeaderAvatar() {
        // Each header tap first runs setLoginUser before checking UserContants.userBean, so the
        // check uses the current login state.
        setLoginUser();
        if (UserContants.userBean == null) {
            Jump(LoginActivity.class);
        } else {
            // A logged-in user who taps the avatar goes to tab 2 unless that tab is already
            // showing.
            if (currentTabIndex != 2) {
                switchTab(View.GONE, R.mipmap.icon_setting_dark, UserContants.userBean != null ? UserContants.userBean.getNickname() : "我的", 2);
            }
        }
    }

    @Override
    public void onHeaderRight() {
        setLoginUser();
        if (UserContants.userBean == null) {//未登录进行登录
            login(LoginActivity.class);
            return;
        }
        // The right icon does different things per tab: search on tab 0, a new folder on tab 1,
        // settings on tab 2. All three need a logged-in user.
        if (currentTabIndex == 0) {//搜索
            Jump(SearchActivity.class);
        } else if (currentTabIndex == 1) {//创建文件夹
            if (folderFragment != null) {
                folderFragment.createFolder();
            }
        } else if (currentTabIndex == 2) {//设置
            setLoginUser();
            if (UserContants.userBean == null) {
                login(LoginActivity.class);
                return;
            }
            Jump(SettingActivity.class);
        }
    }

    @Override
    protected void handleOrderStatus(String no) {
        // Resetting noTime to 0 makes the first poll fire at once and restarts the 20-second
        // limit.
        this.no = no;
        this.noTime = 0;
        getOrderStatus();
    }

    @Override
    protected void handleExpired(ExpiredEventMsg msg) {
        // Only type 4000 with a logged-in user asks for a new session. The reply is stored by the
        // handler's case 3.
        if (msg.getType() == 4000 && UserContants.userBean != null) {
            params = new HashMap<>();
            params.put("unionid", UserContants.userBean.getUnionid());
            params.put("userType", UserContants.userBean.getUserType() + "");
            sendParams(apiAskService.userSession("docthree", params), 0);
        }
    }

    private void getOrderStatus() {
        // A poll is scheduled only while noTime is below 20000. Delays run 0, 3000, 8000 and 18000
        // ms, because each run sets noTime to 3000, then noTime×2+2000 (3000 to 8000 to 18000 to
        // 38000). At 38000 the check fails, so at most four requests are sent.
        if (!StringUtils.isEmpty(no) && noTime < 20000) {//时间小于20秒，否则不在提交
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Call<OrderStatusBean> oCall = apiAskService.orderStatus(no);
                    sendParams(oCall, 0);
                    // The next delay is computed inside the runnable, after the request is sent,
                    // so the follow-up call from case 2 uses the new value.
                    noTime = noTime == 0 ? 3000 : noTime * 2 + 2000;
                }
            }, noTime);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BACKSYS:
                    back = false;
                    break;
                case TOAST:
                    ToastUtils.show(HomeActivity.this, msg.obj.toString());
                    break;
                case 1: //会员列表
                    vipListsBean = (VipListsBean) msg.obj;
                    // The shared VIP list changes only on a successful state code with data
                    // present. Otherwise the old list stays.
                    if (vipListsBean != null && vipListsBean.getStateCode() == 0) {
                        if (vipListsBean.getData() != null) {
                            UserContants.listVips = vipListsBean.getData();
                        }
                    }
                    break;
                case 2:
                    orderStatusBean = (OrderStatusBean) msg.obj;
                    // Polling continues unless the order reports status 1. A null body, a failing
                    // state code or missing data all lead to another getOrderStatus, which is
                    // still limited by the 20-second check.
                    boolean isPoll = true;
                    if (orderStatusBean != null && orderStatusBean.getStateCode() == 0) {
                        if (orderStatusBean.getData() != null) {
                            if (orderStatusBean.getData().getStatus() == 1) {
                                isPoll = false;
                                // For type 1 orders, the user's VIP record is updated in memory
                                // and the whole user bean is saved again as JSON through
                                // SharedUtils.
                                if (orderStatusBean.getData().getType() == 1) {
                                    if (orderStatusBean.getData().getUserVip() != null) {
                                        UserContants.userBean.setUser_vip(orderStatusBean.getData().getUserVip());
                                        SharedUtils.setUserInfo(HomeActivity.this, new Gson().toJson(UserContants.userBean));
                                    }
                                }
                            }
                        }
                    }
                    if (isPoll) {
                        getOrderStatus();
                    }
                    break;
                case 3:
                    userSessionBean = (UserSessionBean) msg.obj;
                    if (userSessionBean != null && userSessionBean.getStateCode() == 0) {
                        if (userSessionBean.getData() != null) {
                            // A refreshed session replaces the saved user JSON and the in-memory
                            // user, and is then passed to daoManager.addUser.
                            SharedUtils.setUserInfo(HomeActivity.this, new Gson().toJson(userSessionBean.getData()));
                            UserContants.userBean = userSessionBean.getData();
                            daoManager.addUser();
                        }
                    }
                    break;
                case CREATE:
                    // Turns the create button back on 500 ms after startCreate disabled it, so
                    // quick repeated taps cannot start several creations.
                    rfabtnCreate.setEnabled(true);
                    break;
                case VIPTIPS:
                    showVipTipsDialog();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onSeeAgreement() {
        intent = new Intent(this, WebPreviewActivity.class);
        intent.putExtra("title", "服务协议");
        intent.putExtra("type", 1);
        // Opens the agreement page in WebPreviewActivity. The app name is added as a query
        // parameter.
        intent.putExtra("url", "http://m.docsite.example/pages/userProtocol/userProtocol?name=" + getString(R.string.app_name));
        Jump(intent);
    }

    @Override
    public void onSeePolicies() {
        intent = new Intent(this, WebPreviewActivity.class);
        intent.putExtra("title", "隐私政策");
        intent.putExtra("type", 1);
        intent.putExtra("url", "http://m.docsite.example/pages/privacy/privacy?name=" + getString(R.string.app_name) + "&a=a1&v=v1");
        Jump(intent);
    }

    @Override
    public void onAgreeYes() {
        // Agreement is saved before the permission request. permissionType is not set here, unlike
        // in startCreate.
        SharedUtils.setAgreement(this, true);
        initPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @Override
    public void onAgreeNo() {
        // Declining closes the home screen.
        finish();
    }

    @Override
    public void onSuccess(Response oResponse, int oType) {
        super.onSuccess(oResponse, oType);
        // A new Message is made for each response, because a Message already sent cannot be sent
        // again. Any other body type leaves what at its default of 0.
        msg = new Message();
        if (oResponse.body() instanceof VipListsBean) {
            msg.what = 1;
        } else if (oResponse.body() instanceof OrderStatusBean) {
            msg.what = 2;
        } else if (oResponse.body() instanceof UserSessionBean) {
            msg.what = 3;
        }
        msg.obj = oResponse.body();
        handler.sendMessage(msg);
    }

    /**
     * Returns true only when a user is logged in, verCode is not above the stored version, the tip
     * has not been shown, VIP is not active and the trial period is over. Times are in seconds.
     * For example, with a period of 259200 s, an account created 300000 s ago qualifies, but one
     * created 200000 s ago does not.
     */
    private boolean isVipTips() {
        if (UserContants.userBean != null) {
            if (UserContants.verCode > SharedUtils.getVersion(this)) {
                return false;
            }
            if (SharedUtils.getVipTips(this)) {//已经弹出来了
                return false;
            }
            if (UserContants.userBean.getUser_vip() != null) {
                // A VIP end time later than now in seconds means the membership is active, so no
                // tip is shown.
                if (UserContants.userBean.getUser_vip().getVipEndTime() > (System.currentTimeMillis() / 1000)) {
                    return false;
                }
            }
            // An empty creation time skips the trial check, so only the earlier conditions decide.
            if (!StringUtils.isEmpty(UserContants.userBean.getCreateTime())) {
                //判断是否超过试用期限
                long sts = TimeUtils.dateToTimestamp(UserContants.userBean.getCreateTime());
                if (System.currentTimeMillis() / 1000 - sts <= SharedUtils.getPeriodStamp(this)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void showVipTipsDialog() {
        new XPopup.Builder(this)
                .asConfirm("会员提醒", "您的会员试用已到期，部分功能VIP用户独享！", "取消", "解锁功能",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The confirm button opens the class held in CommonUtils.vcls and
                                // marks the source as "T".
                                intent = new Intent(HomeActivity.this, CommonUtils.vcls);
                                intent.putExtra("source", "T");
                                Jump(intent);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, false)
                .show();
        // The flag is saved as soon as the dialog opens, whatever button is chosen, and isVipTips
        // checks it before showing the tip again.
        SharedUtils.setVipTips(this, true);
    }

    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem item) {
        // Tapping the label or the icon does the same thing. The wrapper holds the Integer index
        // set in setRapidButton.
        startCreate((Integer) item.getWrapper());
    }

    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem item) {
        startCreate((Integer) item.getWrapper());
    }

    @Override
    public void onRFABClick() {
        // A tap on the main button itself drops any pending creation index.
        createIndex = -1;
    }

    /**
     * Records the choice, closes the menu, disables the button and asks for storage permissions
     * with permissionType 1, so onPermission knows to open a creation screen. The CREATE message
     * turns the button back on after 500 ms.
     */
    private void startCreate(int index) {
        createIndex = index;
        rfaContainer.collapseContent();
        rfabtnCreate.setEnabled(false);
        permissionType = 1;
        initPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        handler.sendEmptyMessageDelayed(CREATE, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        rfaContainer.collapseContent();
    }

    @Override
    protected void onCompletePermission() {
        super.onCompletePermission();
        // Clears the pending index after the base class finishes handling the permission result.
        createIndex = -1;
    }

    private void downTemp() {
        // Nothing is downloaded without app config and its template data.
        if (UserContants.appBean == null || UserContants.appBean.getTemp() == null) {
            return;
        }
        // The folder is created first, because the downloader writes straight to the target path.
        if (!FileUtils.isFolderExist(Config.docTempPath)) {
            FileUtils.makeFolders(Config.docTempPath);
        }
        String name = SharedUtils.getWpsPptxName(this);
        // Each of the three templates is downloaded only when its saved name is set, the file is
        // missing and its URL is not empty. Existing files are never fetched again.
        if (!StringUtils.isEmpty(name)) {
            String filePath = Config.docTempPath + name;
            if (!FileUtils.isFileExist(filePath)) {//不存在，进行下载
                if (!StringUtils.isEmpty(UserContants.appBean.getTemp().getPptxUrl())) {
                    goDown(UserContants.appBean.getTemp().getPptxUrl(), filePath);
                }
            }
        }
        name = SharedUtils.getWpsDocxName(this);
        if (!StringUtils.isEmpty(name)) {
            String filePath = Config.docTempPath + name;
            if (!FileUtils.isFileExist(filePath)) {//不存在，进行下载
                if (!StringUtils.isEmpty(UserContants.appBean.getTemp().getDocxUrl())) {
                    goDown(UserContants.appBean.getTemp().getDocxUrl(), filePath);
                }
            }
        }
        name = SharedUtils.getWpsXlsxName(this);
        if (!StringUtils.isEmpty(name)) {
            String filePath = Config.docTempPath + name;
            if (!FileUtils.isFileExist(filePath)) {//不存在，进行下载
                if (!StringUtils.isEmpty(UserContants.appBean.getTemp().getXlsxUrl())) {
                    goDown(UserContants.appBean.getTemp().getXlsxUrl(), filePath);
                }
            }
        }
    }

    private void goDown(String url, String downPath) {
        // Asks for an uncompressed body, so the saved bytes are the file itself.
        FileDownloader.getImpl().create(url).addHeader("Accept-Encoding", "identity").setPath(downPath).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {

            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // A failed download deletes its partial file, so the existence check in downTemp
                // will try again on a later start.
                FileUtils.deleteFile(downPath);
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }).start();
    }

    private void downJs() {
        String url = SharedUtils.getJsFontUrl(this);
        if (StringUtils.isEmpty(url))
            return;
        if (!FileUtils.isFolderExist(Config.jsPath)) {
            FileUtils.makeFolders(Config.jsPath);
        }
        // The file name comes from the URL, so the same URL maps to the same file and is not
        // downloaded again, while a new URL gets a new file. If the MD5 helper returns an empty
        // string, a single-line Base64 form of the URL is used as the name instead.
        String fileName = MyMD5Util.stringToMD5(url);
        if (!StringUtils.isEmpty(fileName)) {
            fileName = fileName + ".js";
        } else {
            fileName = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP) + ".js";
        }
        String jsPath = Config.jsPath + fileName;
        if (!FileUtils.isFileExist(jsPath)) {
            FileDownloader.getImpl().create(url).addHeader("Accept-Encoding", "identity").setPath(jsPath).setListener(new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void completed(BaseDownloadTask task) {

                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    // Deleting the partial script on error lets the next downJs call download it
                    // again.
                    FileUtils.deleteFile(jsPath);
                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }
            }).start();
        }
    }
}
