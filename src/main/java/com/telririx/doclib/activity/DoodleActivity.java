/*
 * Hosts a handwriting canvas built on DoodleView, either editing a stored document image
 * (sourceType 0) or returning a drawn PNG path to the caller (any other sourceType). initDatas
 * reads the mode and document id from the intent. setDatas loads any existing image at the
 * document's output path and builds the view. Toolbar clicks and popup callbacks change the pen,
 * size and color. Back, the home item, the save item and leaving the screen all set saveType and
 * call save, which in document mode checks login, title and saved status before asking the view to
 * save. The view's onSaved callback writes the file and posts follow-up work through the handler,
 * which finishes the screen, notifies listeners over EventBus and resets saveType to -1.
 */
package com.telririx.doclib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;
import cn.hzw.doodle.core.IDoodleShape;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.doclib.R;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.listener.OnDoodleBoldLisener;
import com.telririx.doclib.listener.OnDoodleColorLisener;
import com.telririx.doclib.popupwindow.BoldPopupWindow;
import com.telririx.doclib.popupwindow.ColorPopupWindow;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.ImgUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.CustomShapTextView;
import com.telririx.doclib.web.xlsx.data.DocData;

import org.greenrobot.eventbus.EventBus;

public class DoodleActivity extends BaseSecureActivity implements OnDoodleColorLisener, OnDoodleBoldLisener {

    private DoodleView mDoodleView;
    private ColorPopupWindow colorPopupWindow;
    private BoldPopupWindow boldPopupWindow;
    private RelativeLayout rlContainer, rlColor, rlBold, rlUndo, rlRedo, rlEraser, rlBrush;
    private ImageView ivBold, ivEraser, ivBrush;
    private CustomShapTextView ctvPaintColor;
    private Docs doc; //文档信息
    private DaoManager daoManager;
    /**
     * Base folder for document images; the output path is built beneath it as
     * base/user_<userId>/<title><suffix>.
     */
    private String doodleFilePath;
    private String outPath;

    private int sourceType = 0;// 0=保存为文档，其他=返回图片
    private long docId;
    private boolean isUpdateStatus = false; //是否更新文档状态

    private DocEventMsg docEventMsg;
    /**
     * SAVETYPEMSG resets this to -1, and sendDocMsg reports a save as under way whenever it is
     * above -1.
     */
    private int saveType = -1;//-1 无 0=退出，1=保存 2=界面生命周期结束

    private DoodlePen doodlePen = DoodlePen.BRUSH;//画笔
    //画笔粗细
    private int defalutSize = 1;
    /**
     * Starts as a blank screen-sized canvas and is replaced by the decoded file when a saved image
     * already exists.
     */
    private Bitmap bitmap;
    private DoodleColor doodleColor = new DoodleColor(Color.parseColor("#282828"));//画笔颜色

    /**
     * Kept as a field because the dialog does not close itself, so its confirm callback must
     * dismiss it once the name is accepted.
     */
    public BasePopupView inputPopupView;

    private IDoodleShape iDoodleShape = DoodleShape.HAND_WRITE;//真笔迹

    /**
     * Dispatches on the clicked view id; redo(1) steps forward one action.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlColor) {
            colorPopupWindow.showAsDropDown(view);
        } else if (view.getId() == R.id.rlBold) {
            boldPopupWindow.showAsDropDown(view);
        } else if (view.getId() == R.id.rlUndo) {
            mDoodleView.undo();
        } else if (view.getId() == R.id.rlRedo) {
            mDoodleView.redo(1);
        } else if (view.getId() == R.id.rlEraser) {
            // Re-selecting the active tool returns early so icons and size are not reapplied for
            // nothing.
            if (doodlePen == DoodlePen.ERASER) return;
            doodlePen = DoodlePen.ERASER;
            mDoodleView.setPen(doodlePen);
            ivBrush.setImageResource(R.mipmap.note_svg_pen_normal);
            ivEraser.setImageResource(R.mipmap.note_svg_eraser_selected);
            // The size is reapplied because the eraser and the brush use different multipliers on
            // the same bold level.
            setDodleBold();
        } else if (view.getId() == R.id.rlBrush) {
            if (doodlePen == DoodlePen.BRUSH) return;
            doodlePen = DoodlePen.BRUSH;
            mDoodleView.setPen(doodlePen);
            ivBrush.setImageResource(R.mipmap.note_svg_pend_selected);
            ivEraser.setImageResource(R.mipmap.note_svg_eraser_normal);
            setDodleBold();
        }

    }

    /**
     * Width is defalutSize times the view's unit size, tripled for the eraser; for example, bold
     * index 2 gives defalutSize 3, so the brush is 3 units wide and the eraser 9.
     */
    private void setDodleBold() {
        if (doodlePen == DoodlePen.ERASER) {
            mDoodleView.setSize(defalutSize * mDoodleView.getUnitSize() * 3);
        } else {
            mDoodleView.setSize(defalutSize * mDoodleView.getUnitSize());
        }
    }

    @Override
    public void setContentView() {
        // The lifecycle callback is registered before the layout is inflated.
        initBackgroundCallBack();
        setContentView(R.layout.activity_doodle);
    }

    @Override
    public void initViews() {
        rlContainer = findViewById(R.id.rlContainer);
        ctvPaintColor = findViewById(R.id.ctvPaintColor);
        rlColor = findViewById(R.id.rlColor);
        rlBold = findViewById(R.id.rlBold);
        ivBold = findViewById(R.id.ivBold);
        rlUndo = findViewById(R.id.rlUndo);
        rlRedo = findViewById(R.id.rlRedo);
        rlEraser = findViewById(R.id.rlEraser);
        ivEraser = findViewById(R.id.ivEraser);
        rlBrush = findViewById(R.id.rlBrush);
        ivBrush = findViewById(R.id.ivBrush);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.dooble_name));
        // With no extras, both values default to 0: document mode with no id, which setDatas
        // rejects with an error and finishes.
        sourceType = getIntent().getIntExtra("sourceType", 0);
        docId = getIntent().getLongExtra("docId", 0);

        if (sourceType == 0) {
            // daoManager is created only in document mode; every path that uses it is reached only
            // when sourceType is 0.
            DaoManager.docData = "";
            daoManager = DaoManager.getInstance(this);
        }
        // White canvas sized to the screen dimensions stored on BaseApplication.
        bitmap = Bitmap.createBitmap(BaseApplication.width, BaseApplication.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor("#FFFFFF"));

        // The popups are built here because setListener registers callbacks on them and onClick
        // shows them.
        colorPopupWindow = new ColorPopupWindow(this);
        boldPopupWindow = new BoldPopupWindow(this);
        // Marks the brush as active, matching the default doodlePen.
        ivBrush.setImageResource(R.mipmap.note_svg_pend_selected);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setDatas() {
        if (sourceType == 0) {
            if (docId > 0) {
                doc = daoManager.getDoc(docId);
                if (doc != null) {
                    // The image folder comes from the document's root file base path.
                    doodleFilePath = doc.getFile().getRootFile().getBasePath();
                }
            }
            // A missing document, including docId 0, ends the screen before any view is built.
            if (doc == null) {
                ToastUtils.show(this, "数据错误!");
                finish();
                return;
            }
            // Falls back to the shared DaoManager.docPath when the document has no base path.
            if (StringUtils.isEmpty(doodleFilePath)) {
                doodleFilePath = DaoManager.docPath;
            }
            if (!FileUtils.isFolderExist(doodleFilePath)) {
                FileUtils.makeFolders(doodleFilePath);
            }
            // The same path is rebuilt in save, which also creates the user_ subfolder that this
            // line does not.
            outPath = doodleFilePath + "/user_" + DaoManager.userId + "/" + doc.getTitle() + KeyUtils.getDocSuffix(doc.getType());
            if (FileUtils.isFileExist(outPath)) {
                // Reopening an existing drawing uses it as the starting canvas in place of the
                // blank one.
                bitmap = BitmapFactory.decodeFile(outPath);
            }
        }
        // The listener handles the view's save results and applies the current pen settings once
        // the view is ready.
        mDoodleView = new DoodleView(this, bitmap, new IDoodleListener() {

            @Override
            public void onSaved(IDoodle doodle, Bitmap bitmap, Runnable callback) {
                // In document mode, the image is written to outPath and event 8001 is posted with
                // its base64. In return mode, it is written as a PNG under picCompressPath with a
                // generated name, and that path is returned as the activity result.
                if (bitmap != null) {
                    if (sourceType == 0) { //保存到文档
                        try {
                            FileUtils.writeFile(outPath, bitmap);//保存文件
                            sendDocMsg(8001, ImgUtils.toBase64(outPath));// 将base64发送出去
                        } catch (Exception e) {
                            // On failure, SAVEDAOMSG sets the document status to 0 after 100 ms,
                            // and a failure toast follows after 300 ms.
                            handler.sendEmptyMessageDelayed(SAVEDAOMSG, 100);
                            // A fresh Message is built each time because a Message already in the
                            // queue cannot be sent again.
                            msg = new Message();
                            msg.what = TOAST;
                            msg.obj = "保存失败";
                            handler.sendMessageDelayed(msg, 300);
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String docoutPath = Config.picCompressPath + KeyUtils.getKey() + ".png"; //返回Bitmap的文件
                            FileUtils.writeFile(docoutPath, bitmap);
                            intent = new Intent();
                            intent.putExtra("imgPath", docoutPath);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            msg = new Message();
                            msg.what = TOAST;
                            msg.obj = "保存失败";
                            handler.sendMessageDelayed(msg, 300);
                            e.printStackTrace();
                        }
                    }
                    // Whether writing succeeded or not, TITLEDISMISS hides the loading title,
                    // posts 8002 and finishes for exit or save, then resets saveType.
                    handler.sendEmptyMessageDelayed(TITLEDISMISS, 300);
                } else {
                    // A null bitmap is treated as a failed save: in document mode the status reset
                    // comes after 1000 ms, and the loading title is hidden and the toast shown
                    // after 500 ms.
                    if (sourceType == 0) {
                        handler.sendEmptyMessageDelayed(SAVEDAOMSG, 1000);
                    }
                    handler.sendEmptyMessageDelayed(TITLEDISMISS, 500);
                    msg = new Message();
                    msg.what = TOAST;
                    msg.obj = "保存失败";
                    handler.sendMessageDelayed(msg, 500);
                }
            }

            @Override
            public void onReady(IDoodle doodle) {
                // Applies the current size, pen, shape and color once the view reports it is
                // ready.
                doodle.setSize(defalutSize * doodle.getUnitSize()); // 默认画笔大小
                doodle.setPen(doodlePen);// 画笔
                doodle.setShape(iDoodleShape); // 画图形
                doodle.setColor(doodleColor);// 画笔颜色
            }
        });

        // Both callbacks are empty; the listener is only needed to build the gesture listener.
        DoodleOnTouchGestureListener.ISelectionListener selectListener = new DoodleOnTouchGestureListener.ISelectionListener() {
            @Override
            public void onCreateSelectableItem(IDoodle doodle, float x, float y) {

            }

            @Override
            public void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected) {

            }
        };
        DoodleTouchDetector detector = new DoodleTouchDetector(getApplicationContext(), new DoodleOnTouchGestureListener(mDoodleView, selectListener));
        // 设置触摸事件拦截器
        mDoodleView.setDefaultTouchDetector(detector);
        mDoodleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the canvas marks the document as edited; returning false lets the
                // event go on to the doodle touch detector.
                setUpdateStatus();
                return false;
            }
        });
        // Applied directly too, matching what onReady sets.
        mDoodleView.setPen(doodlePen);
        mDoodleView.setShape(iDoodleShape);
        mDoodleView.setColor(doodleColor);
        rlContainer.addView(mDoodleView);
    }

    @Override
    public void setListener() {
        rlColor.setOnClickListener(this);
        colorPopupWindow.setOnDoodleColorLisener(this);
        rlBold.setOnClickListener(this);
        boldPopupWindow.setOnDoodleBoldLisener(this);
        rlUndo.setOnClickListener(this);
        rlRedo.setOnClickListener(this);
        rlEraser.setOnClickListener(this);
        rlBrush.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dooble, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow counts as an exit (saveType 0) and the save item as an explicit save
        // (saveType 1); both go through save.
        if (item.getItemId() == android.R.id.home) {
            saveType = 0;
            save();
        } else if (item.getItemId() == R.id.action_save) {
            saveType = 1;
            save();
        }
        return true;
    }

    @Override
    public void onSelectBold(int bold, int index) {
        ivBold.setImageResource(bold);
        defalutSize = index + 1;
        setDodleBold();
    }

    @Override
    public void onSelectColor(String colr) {
        // An empty color string is ignored; Color.parseColor throws IllegalArgumentException on a
        // string it cannot parse.
        if (!StringUtils.isEmpty(colr)) {
            int colorInt = Color.parseColor(colr);
            ctvPaintColor.setPaintColor(colorInt, colorInt);
            doodleColor = new DoodleColor(colorInt);
            mDoodleView.setColor(doodleColor);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed, not auto-repeats, and it is handled as an exit
        // through save.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            saveType = 0;
            save();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initBackgroundCallBack() {
        // Activity.registerActivityLifecycleCallbacks exists from API 29, so on older versions
        // only the system's own onUserLeaveHint triggers a background save.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Stopping this activity runs the same background save as a user-leave hint.
                    onUserLeaveHint();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // saveType 2 marks a background save, which shows no dialogs and no loading title.
        saveType = 2;
        save();
    }

    private void save() {
        if (sourceType == 0) {
            // When no user is logged in, saveType is reset; only a foreground save goes on to the
            // login prompt.
            setLoginUser(); //设置用户信息
            if (UserContants.userBean == null) {
                handler.sendEmptyMessage(SAVETYPEMSG);
                if (saveType != 2) {
                    login();
                }
                return;
            }
            // The document is reloaded so the title and status checked below are current.
            doc = daoManager.getDoc(docId);
            if (doc == null) {
                handler.sendEmptyMessage(SAVETYPEMSG);
                return;
            }
            // A title flag of 0 means no name was chosen yet: a foreground save asks for one, and
            // a background save just resets saveType.
            if (doc.getIsTitle() == 0) { //未设置
                if (saveType != 2) {
                    addEditDialog(doc.getTitle());
                } else {
                    handler.sendEmptyMessage(SAVETYPEMSG);
                }
            } else {
                //判断是否过修改过，修改了执行保存，没修改finish
                outPath = doodleFilePath + "/user_" + DaoManager.userId + "/";
                if (!FileUtils.isFolderExist(outPath)) {
                    FileUtils.makeFolders(outPath);
                }
                outPath = outPath + doc.getTitle() + KeyUtils.getDocSuffix(doc.getType());
                // A document not marked NOTSAVE whose file exists has nothing new to write, so
                // exit or save just finishes, and a background save resets. Otherwise the view
                // saves and onSaved continues the flow.
                if (doc.getStatus() != DaoManager.NOTSAVE && FileUtils.isFileExist(outPath)) {
                    if (saveType == 0 || saveType == 1) {
                        finish();
                    } else {
                        handler.sendEmptyMessage(SAVETYPEMSG);
                    }
                } else {
                    if (saveType != 2) {
                        // The loading title is hidden later by TITLEDISMISS.
                        showLoadingTitle("保存中...");
                    }
                    mDoodleView.save();
                }
            }
        } else {
            // In return mode the saveType reset is queued at once. Exiting an empty canvas
            // finishes, exiting with strokes asks to confirm, and an explicit save needs at least
            // one item. A background save does nothing more.
            handler.sendEmptyMessage(SAVETYPEMSG);
            if (saveType == 0) {
                if (mDoodleView.getItemCount() == 0) {
                    finish();
                } else {
                    dialogSave();
                }
            } else if (saveType == 1) {
                if (mDoodleView.getItemCount() == 0) {
                    ToastUtils.show(this, "手写内容不能为空");
                } else {
                    mDoodleView.save();
                }
            }

        }
    }

    private void dialogSave() {
        // Choosing save retries as an explicit save; choosing discard finishes without writing.
        new XPopup.Builder(DoodleActivity.this)
                .asConfirm("操作提醒", "此次操作未保存？"
                        , "放弃"
                        , "保存", new OnConfirmListener() {
                            public void onConfirm() {
                                saveType = 1;
                                save();
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                finish();
                            }
                        }, false)
                .show();
    }

    public void addEditDialog(String name) {
        // The document-type prefix labels the dialog title, hint and messages.
        String docType = KeyUtils.getDocPrefix(doc.getType());
        inputPopupView = new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm(docType + "名称", null, name, docType + "名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                // A name is accepted only if it is non-empty and no other document
                                // of the same types already uses it; a match on this same docId
                                // counts as free.
                                if (!StringUtils.isEmpty(text)) {
                                    Docs docs = daoManager.getDocByTitle(text,
                                            KeyUtils.getDocTypes(doc.getType()));
                                    if (docs == null || docs.getID() == docId) {
                                        if (inputPopupView != null) {
                                            inputPopupView.dismiss();
                                        }
                                        daoManager.saveDocTitle(docId, text);
                                        // save runs again so the flow continues with the stored
                                        // title.
                                        save();
                                    } else {
                                        ToastUtils.show(DoodleActivity.this, docType + "名称已存在");
                                    }
                                } else {
                                    ToastUtils.show(DoodleActivity.this, "请输入" + docType + "名称");
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // Cancelling the name prompt discards the document.
                                giveUp();
                            }
                        }, 0, 20)
                .setConfirmText("保存")
                .setCancelText("放弃")
                .show();
    }

    /**
     * 登陆
     */
    private void login() {
        // The cancel button reads as discard only for an exit, and only then does cancelling throw
        // the document away; for other saves it simply closes.
        String finalCancel = saveType == 0 ? "放弃" : "取消";
        new XPopup.Builder(this)
                .asConfirm("登录提醒",
                        "您未登录，请先进行登录"
                        , finalCancel, "去登录",
                        new OnConfirmListener() {
                            public void onConfirm() {
                                // Opens the login screen class held in CommonUtils.lcls.
                                Jump(CommonUtils.lcls);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                if (finalCancel.equals("放弃")) {
                                    giveUp();
                                }
                            }
                        }, false)
                .show();
    }

    /**
     * sendDocMsg runs before the queued SAVETYPEMSG is handled, so event 8003 still reports the
     * save flag from the current saveType.
     */
    private void giveUp() {
        handler.sendEmptyMessage(SAVETYPEMSG);
        daoManager.recycleDoc(docId);
        sendDocMsg(8003, null);
        finish();
    }

    /**
     * Throttled: the flag blocks further runs until UPDATESTATUS clears it after 800 ms, so a
     * stroke's many touch events start at most one check.
     */
    private void setUpdateStatus() {
        if (sourceType != 0) return;
        if (isUpdateStatus) return;
        isUpdateStatus = true;
        handler.sendEmptyMessageDelayed(UPDATESTATUS, 800);
        // The document is read off the main thread; if it is marked YESSAVE, the status update is
        // posted back to the handler, which sets it to 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doc = daoManager.getDoc(docId);
                if (doc == null) return;
                if (doc.getStatus() == DaoManager.YESSAVE) {
                    handler.sendEmptyMessage(SAVEDAOMSG);
                }
            }
        }).start();
    }

    /**
     * Shared by the onSaved branches to build toast messages.
     */
    private Message msg;
    private static final int SAVETYPEMSG = 20005;
    private static final int UPDATESTATUS = 20006;
    private static final int SAVEDAOMSG = 20010;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST:
                    ToastUtils.show(DoodleActivity.this, msg.obj.toString());
                    break;
                case TITLEDISMISS:
                    titleDisMiss();
                    // 8002 is posted only while a save is still marked as under way.
                    if (saveType >= 0) {
                        sendDocMsg(8002, null);
                    }
                    if (saveType == 0 || saveType == 1) {
                        finish();
                    }
                    // The reset is queued after the finish decision, so the checks above still see
                    // the save type that started this save.
                    handler.sendEmptyMessage(SAVETYPEMSG);
                    break;
                case SAVETYPEMSG:
                    saveType = -1;
                    break;
                case UPDATESTATUS:
                    isUpdateStatus = false;
                    break;
                case SAVEDAOMSG:
                    // Sets the stored document status to 0.
                    daoManager.updateDocStatus(docId, 0);//更新文档状态
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A TITLEDISMISS that arrives after destruction then sees -1, so it neither posts 8002 nor
        // finishes.
        saveType = -1;
    }

    /**
     * 发送文档事件
     */
    private void sendDocMsg(int state, String base64) {
        // doc must be loaded, since its title is read here. 8001 carries the base64 image after
        // writing, 8002 marks a finished save and 8003 a discarded document, and the save flag is
        // true for saveType 0, 1 or 2.
        DocData docData = new DocData();
        docData.setBase64(base64);
        docData.setTitle(doc.getTitle());
        docEventMsg = new DocEventMsg();
        docEventMsg.setType(state);
        docEventMsg.setDocId(docId);
        docEventMsg.setSave(saveType > -1);
        docEventMsg.setDocData(docData);
        EventBus.getDefault().post(docEventMsg);
    }

}
