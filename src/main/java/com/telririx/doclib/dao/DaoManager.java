/*
 * Stores the document library in a local SQLite database through greenDAO, and keeps each
 * document's content as JSON files on disk. One lazily created instance holds a single DAO
 * session. Many queries and inserts read the static userId, which addUser sets, and new File rows
 * take the static rootFileID, which createDefalutRootFile sets, so those setup calls need to run
 * first. A save goes from updateDoc to a handler for the document's type, which writes the
 * searchable description row and the JSON file on one writer thread. Deletes remove the database
 * rows first and then clear the matching files on a background thread, while saveHistoryDoc and
 * recoveryDoc copy JSON between the document and history folders.
 */
package com.telririx.doclib.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.activity.BaseApplication;
import com.telririx.doclib.bean.DocDataBean;
import com.telririx.doclib.bean.SearchDocBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.utils.HtmlUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.TimeUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.xlsx.data.CellData;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.doclib.web.xlsx.data.SheetData;
import com.telririx.doclib.web.xlsx.utils.SheetCellUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Singleton facade over the generated DAOs; getInstance is how callers reach it, so the helper,
 * database and session are opened once and shared.
 */
public class DaoManager {
    /**
     * Kept so the helper can be rebuilt; it is the context passed to the first getInstance call.
     */
    private Context context;
    private DaoMaster mDaoMaster;
    /**
     * Every DAO cached in the fields below comes from this one session, so entities loaded through
     * different DAOs share its identity scope.
     */
    private DaoSession mDaoSession;
    /**
     * Only searchDocs assigns this, taking a readable handle for its raw SQL query.
     */
    private SQLiteDatabase db;
    /**
     * Opens telririx_docs.db; both database getters rebuild it if it is ever null.
     */
    private DBOpenHelper mHelper;

    //用户
    private UserDao userDao;
    //图片
    private ImagesDao imagesDao;
    //文档
    private FileDao fileDao;
    //根目录
    private RootFileDao rootFileDao;
    //文件备份
    private HistoryDocsDao historyDocsDao;
    //文件搜索记录
    private SearchRecordDao searchRecordDao;
    //文件夹
    private FolderDao folderDao;
    //文件
    private DocsDao docsDao;
    //文件描述
    private DocsInfoDao docsInfoDao;

    //默认文件夹
    public final static long DEFALUTFOLDER = 1;
    //默认文件夹名称
    private static final String DEFALUTFOLDERNAME = "根目录";
    //回收站
    public final static long RECYCLEFOLDER = 2;
    //回收站默认文件名
    private static final String RECYCLEFOLDERNAME = "回收站";
    //是否同步
    private static final int NOTSYNC = 0;
    private static final int YESSYNC = 1;
    //是否未读(红点)
    private static final int NOTSEE = 1;
    private static final int YESSEE = 0;
    /**
     * Static so every query shares the logged-in user; addUser replaces it with the local row ID
     * of that user.
     */
    public static long userId = 0; //用户ID，0=未登录
    public static final long NOUSERID = 0; //未登录
    public static final int YESTITLE = 1;   //自定义
    public static final int NOTITLE = 0; //默认标题
    public static final int YESSAVE = 1; //手动保存
    public static final int NOTSAVE = 0; //自动保存


    //数据库名
    private static final String DBNAME = "telririx_docs.db";

    //根目录表
    public static Long rootFileID = 0L;
    /**
     * updateDoc compares this with the Gson JSON of the data being saved to decide whether a save
     * can be skipped; this class only reads it.
     */
    public static String docData = "";

    //文档JSON存储文件夹
    private static final String docJsonPath = BaseApplication.AppPath + "/assets/doc/json/";
    /**
     * History snapshots sit beside the current JSON files. Both folders hold files named by a File
     * row's fileName key, so the same key can be looked up in either place.
     */
    private static final String docHistoryJsonPath = BaseApplication.AppPath + "/assets/doc/history_json/";
    //文档存储文件夹
    public static final String docPath = BaseApplication.AppPath + "/assets/doc/";


    public DaoManager(Context context) {
        this.context = context;
        // The database is opened writable at once and wrapped by the DaoMaster, and every DAO is
        // later taken from the single session created here.
        mHelper = new DBOpenHelper(context, DBNAME, null);
        mDaoMaster = new DaoMaster(getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        // 是否输出日志
        QueryBuilder.LOG_SQL = true;
        // These are static greenDAO switches, so SQL and bound values are logged for every query
        // in the process, not just this instance's.
        QueryBuilder.LOG_VALUES = true;
    }

    /**
     * Both getters rebuild the helper when the field is null, then return the helper's connection.
     */
    private SQLiteDatabase getWritableDatabase() {
        if (mHelper == null) {
            mHelper = new DBOpenHelper(context, DBNAME, null);
        }
        return mHelper.getWritableDatabase();
    }

    private SQLiteDatabase getReadableDatabase() {
        if (mHelper == null) {
            mHelper = new DBOpenHelper(context, DBNAME, null);
        }
        return mHelper.getReadableDatabase();
    }

    /**
     * Held statically and created on the first getInstance call; the context passed on any later
     * call is ignored.
     */
    private static DaoManager daoManager;

    //文档内容写入线程，按保存的先后写入
    private static final ExecutorService docWriter = Executors.newSingleThreadExecutor();

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two first callers from both constructing it.
     */
    public static DaoManager getInstance(Context context) {
        if (null == daoManager) {
            synchronized (DaoManager.class) {
                if (null == daoManager) {
                    daoManager = new DaoManager(context);
                }
            }
        }
        return daoManager;
    }


    /**
     * Each isXxxDao method fetches its DAO from mDaoSession the first time and reuses the field
     * afterwards; methods call the ones they need before touching a DAO field.
     */
    private void isFileDao() {
        if (fileDao == null) {
            fileDao = mDaoSession.getFileDao();
        }
    }

    private void isRootFileDao() {
        if (rootFileDao == null) {
            rootFileDao = mDaoSession.getRootFileDao();
        }
    }

    private void isFolderDao() {
        if (folderDao == null) {
            folderDao = mDaoSession.getFolderDao();
        }
    }

    private void isHistoryDocsDao() {
        if (historyDocsDao == null) {
            historyDocsDao = mDaoSession.getHistoryDocsDao();
        }
    }

    private void isSearchRecordDao() {
        if (searchRecordDao == null) {
            searchRecordDao = mDaoSession.getSearchRecordDao();
        }
    }

    private void isImagesDao() {
        if (imagesDao == null) {
            imagesDao = mDaoSession.getImagesDao();
        }
    }

    private void isUserDao() {
        if (userDao == null) {
            userDao = mDaoSession.getUserDao();
        }
    }

    private void isDocsDao() {
        if (docsDao == null) {
            docsDao = mDaoSession.getDocsDao();
        }
    }

    private void isDocsInfoDao() {
        if (docsInfoDao == null) {
            docsInfoDao = mDaoSession.getDocsInfoDao();
        }
    }


    //默认文件夹
    public boolean createDefalutFolder() {
        // Inserts the two fixed folders with explicit IDs 1 and 2 only when they are missing, so
        // repeat calls insert nothing. Any exception returns false, possibly after the first
        // folder was already inserted.
        isFolderDao();
        try {
            Folder folder = getFolder(DEFALUTFOLDER);
            if (folder == null) {
                folder = new Folder();
                folder.setID(DEFALUTFOLDER);
                folder.setName(DEFALUTFOLDERNAME);
                // Both fixed folders belong to NOUSERID, which is why getFolders finds them by ID
                // rather than by owner.
                folder.setUserId(NOUSERID);
                folder.setCreateTime(TimeUtils.getCurrentTime());
                folder.setUpdateTime(TimeUtils.getCurrentTime());
                folderDao.insert(folder);
            }

            folder = getFolder(RECYCLEFOLDER);
            if (folder == null) {
                folder = new Folder();
                folder.setID(RECYCLEFOLDER);
                folder.setName(RECYCLEFOLDERNAME);
                folder.setUserId(NOUSERID);
                folder.setCreateTime(TimeUtils.getCurrentTime());
                folder.setUpdateTime(TimeUtils.getCurrentTime());
                folderDao.insert(folder);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns null for an empty name. Otherwise the folder gets the current userId, and the insert
     * fills the generated ID into the returned entity.
     */
    public Folder createFolder(String name) {
        isFolderDao();
        if (!StringUtils.isEmpty(name)) {
            Folder folder = new Folder();
            folder.setUserId(userId);
            folder.setUpdateTime(TimeUtils.getCurrentTime());
            folder.setCreateTime(TimeUtils.getCurrentTime());
            folder.setName(name);
            folderDao.insert(folder);
            return folder;
        }
        return null;
    }

    public Folder updateFolder(long folderID, String name) {
        // getFolder fills folderDao before the update below uses it. A missing folder or an
        // invalid argument both give null.
        if (!StringUtils.isEmpty(name) && folderID > 0) {
            Folder folder = getFolder(folderID);
            if (folder != null) {
                folder.setUpdateTime(TimeUtils.getCurrentTime());
                folder.setName(name);
                folderDao.update(folder);
            }
            return folder;
        }
        return null;
    }

    public boolean delFolder(long folderID) {
        isFolderDao();
        if (folderID > 0) {
            // The folder is deleted only when getDocLists finds no documents in it that the
            // current user can see; true means the delete ran.
            List<Docs> list = getDocLists(folderID);
            if (list == null || list.size() == 0) {
                folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(folderID)).buildDelete().executeDeleteWithoutDetachingEntities();
                return true;
            }
        }
        return false;
    }

    public Folder getFolder(long folderID) {
        isFolderDao();
        return folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(folderID)).unique();
    }

    public List<Folder> getFolders(boolean isRecycle) {
        isFolderDao();
        // Logged out, only the one fixed folder (recycle bin or root) is listed. Logged in, that
        // folder plus every folder owned by userId is listed, so the user's own folders appear for
        // both values of isRecycle.
        if (UserContants.userBean == null) {//未登录用
            return folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(isRecycle ? DaoManager.RECYCLEFOLDER : DaoManager.DEFALUTFOLDER)).orderDesc(FolderDao.Properties.UpdateTime).list();
        } else {//已登录
            return folderDao.queryBuilder().whereOr(FolderDao.Properties.ID.eq(isRecycle ? DaoManager.RECYCLEFOLDER : DaoManager.DEFALUTFOLDER),
                    FolderDao.Properties.UserId.eq(userId)).orderDesc(FolderDao.Properties.UpdateTime).list();
        }
    }

    public Folder getFolderByName(String name) {
        isFolderDao();
        // The two fixed names resolve by ID whoever owns them. Other names match only the current
        // user's folders, and the first match is returned. name must not be null, since equals is
        // called on it.
        if (name.equals(DEFALUTFOLDERNAME)) {
            return folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(DaoManager.DEFALUTFOLDER)).limit(1).unique();
        } else if (name.equals(RECYCLEFOLDERNAME)) {
            return folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(DaoManager.RECYCLEFOLDER)).limit(1).unique();
        } else {
            return folderDao.queryBuilder().where(FolderDao.Properties.Name.eq(name)).where(FolderDao.Properties.UserId.eq(userId)).limit(1).unique();
        }
    }


    //文档根目录
    public boolean createDefalutRootFile(Context context) {
        // The ID stored by SharedUtils wins. Only when it is 0 is a root row looked up or created
        // for docPath. addFile then stamps rootFileID onto every new File row.
        try {
            rootFileID = SharedUtils.getRootID(context);
            if (rootFileID == 0) {
                rootFileID = createRootFile(docPath);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    //创建文档根目录
    public Long createRootFile(String basePath) {
        // Passing ID 0 makes getRootFile search by path, and that call also fills rootFileDao
        // before the insert below uses it. An existing row for the path is reused, so repeat calls
        // give the same ID.
        RootFile rootFile = getRootFile(Long.valueOf(0), basePath);
        if (rootFile == null) {
            rootFile = new RootFile();
            rootFile.setBasePath(basePath);
            rootFileDao.insert(rootFile);
        }
        return rootFile.getID();
    }

    public RootFile getRootFile(Long rootID, String basePath) {
        isRootFileDao();
        // A positive ID takes precedence over the path. With ID 0 and an empty path the result is
        // null.
        if (rootID > 0) {
            return rootFileDao.queryBuilder().where(RootFileDao.Properties.ID.eq(rootID)).unique();
        } else if (!StringUtils.isEmpty(basePath)) {
            return rootFileDao.queryBuilder().where(RootFileDao.Properties.BasePath.eq(basePath)).limit(1).unique();
        }
        return null;
    }


    //添加文档
    public long createDoc(String docName, long folderID, int type) {
        isDocsDao();
        // Every document gets its own File row whose fileName is a fresh key; that key later names
        // the document's JSON file under docJsonPath.
        File file = addFile(KeyUtils.getDocKey());
        Docs docs = new Docs();
        docs.setType(type);
        if (file != null) {
            docs.setFileId(file.getID());
        }
        // A name supplied by the caller is marked custom (YESTITLE), so updateDoc never replaces
        // it with a title taken from saved content. Otherwise the default name for the type is
        // used and stays replaceable.
        if (!StringUtils.isEmpty(docName)) {
            docs.setTitle(docName);
            docs.setIsTitle(YESTITLE);
        } else {
            docs.setTitle(KeyUtils.getDocName(type));
            docs.setIsTitle(NOTITLE);
        }
        // New documents start as auto-saved, unsynced and seen (YESSEE is 0).
        docs.setStatus(NOTSAVE);
        docs.setSyncStatus(NOTSYNC);
        docs.setSee(YESSEE);
        docs.setFolderId(folderID);
        docs.setCreateTime(TimeUtils.getCurrentTime());
        docs.setUpdateTime(TimeUtils.getCurrentTime());
        if (userId > 0) {
            docs.setUserId(userId);
        } else {
            docs.setUserId(NOUSERID);
        }
        docsDao.insert(docs);

        // The insert above filled in this ID.
        return docs.getID();
    }

    //只修改主标题
    public void saveDocTitle(long docID, String edittitle) {
        // Nothing happens for an empty title or an ID that is not positive.
        if (!StringUtils.isEmpty(edittitle) && docID > 0) {
            isDocsDao();
            Docs docs = getDoc(docID);
            if (docs != null) {
                // The user file lives at basePath + user_<userId>/<title><suffix>. For basePath
                // /a/, user 5 and title Plan, that is /a/user_5/Plan followed by the type's
                // suffix.
                String userPath = docs.getFile().getRootFile().getBasePath() + "user_" + userId + "/";
                //判断文件夹是否创建，没有创建文件夹
                if (!FileUtils.isFolderExist(userPath)) {
                    FileUtils.makeFolders(userPath);
                }
                //标题变化时重命名用户文件
                if (!edittitle.equals(docs.getTitle())) {
                    String docStyle = KeyUtils.getDocSuffix(docs.getType());
                    //先删除已经项目文件夹下的文件
                    if (FileUtils.isFileExist(userPath + edittitle + docStyle)) {
                        FileUtils.deleteFile(userPath + edittitle + docStyle);
                    }
                    //在文件夹下重命名
                    if (FileUtils.isFileExist(userPath + docs.getTitle() + docStyle)) {
                        FileUtils.copyFile(userPath + docs.getTitle() + docStyle, userPath + edittitle + docStyle);
                        FileUtils.deleteFile(userPath + docs.getTitle() + docStyle);
                    }
                }
                //直接保存标主题
                docs.setTitle(edittitle);
                docs.setIsTitle(YESTITLE);
                // A document created while logged out is taken over by the user who renames it.
                if (docs.getUserId() == NOUSERID && userId > 0) {
                    docs.setUserId(userId);
                }
                docs.setUpdateTime(TimeUtils.getCurrentTime());
                docsDao.update(docs);
            }
        }
    }

    public void updateDoc(long docID, DocData data, boolean isSave) {
        isDocsDao();
        Docs docs = getDoc(docID);
        if (docs != null && data != null) {
            String docStyle = KeyUtils.getDocSuffix(docs.getType());
            String userDocPath = docs.getFile().getRootFile().getBasePath() + "/user_" + docs.getUserId() + "/" + docs.getTitle() + docStyle;
            //已手动保存 并且文档内容相同 且存在用户文件则直接返回
            if (docData.equals(new Gson().toJson(data)) && docs.getStatus() == YESSAVE && docs.getUserId() > 0 && FileUtils.isFileExist(userDocPath)) {
                return;
            } else {
                if (!StringUtils.isEmpty(data.getTitle()) && docs.getIsTitle() == NOTITLE) { //有标题的时候并且不是自定义直接保存
                    docs.setTitle(data.getTitle());
                }
                docs.setUpdateTime(TimeUtils.getCurrentTime());
                if (docs.getUserId() == NOUSERID && userId > 0) {
                    docs.setUserId(userId);
                }
                // isSave records whether this was a manual save. The YESSAVE status is what lets a
                // later identical save be skipped above.
                if (isSave) {
                    docs.setStatus(YESSAVE);
                } else {
                    docs.setStatus(NOTSAVE);
                }
                // The row is updated now on the calling thread. For local types the description
                // and JSON are written later on docWriter, while cloud types update only the
                // description, synchronously.
                docsDao.update(docs);
                if (docs.getType() == Config.XLSXTYPE) {
                    handleXlsxData(docID, docs.getFileId(), data);
                } else if (docs.getType() == Config.DOCXTYPE || docs.getType() == Config.PDFTYPE) {
                    handleDocData(docID, docs.getFileId(), data);
                } else if (docs.getType() == Config.PICTURETYPE) {
                    handlePicData(docID, docs.getFileId(), data);
                } else if (docs.getType() == Config.PPTXCLOUDTYPE || docs.getType() == Config.XLSXCLOUDTYPE || docs.getType() == Config.DOCXCLOUDTYPE) {
                    handleCloudData(docID, data);
                }
            }
        }
    }

    //云
    private void handleCloudData(long docId, DocData docData) {
        // Only the title from data, or an empty string, is stored as the searchable description;
        // this path writes no JSON file.
        String title = "";
        if (!StringUtils.isEmpty(docData.getTitle())) {
            title = docData.getTitle();
        }
        updateDocInfo(docId, title);
    }

    /**
     * Each handler runs on the one writer thread, so updateDoc returns before the description and
     * JSON file are written, and two quick saves are written in the order they were made.
     */
    private void handlePicData(long docId, Long fileId, DocData docData) {
        docWriter.execute(new Runnable() {
            @Override
            public void run() {
                // A missing base64 string is saved as an empty one. The description for pictures
                // is always empty, so search can match them only by title.
                String base64 = "";
                if (!StringUtils.isEmpty(docData.getBase64())) {
                    base64 = docData.getBase64();
                }
                updateDocInfo(docId, "");
                if (!FileUtils.isFolderExist(docJsonPath)) {
                    FileUtils.makeFolders(docJsonPath);
                }
                // The JSON file is named by the File row's key. If that row is gone, the
                // description is still updated but no file is written.
                File file = getFile(fileId);
                if (file != null) {
                    DocDataBean dataBean = new DocDataBean();
                    dataBean.setData(base64);
                    FileUtils.writeFile(docJsonPath + file.getFileName(), new Gson().toJson(dataBean), false);
                }
            }
        });
    }

    private void handleDocData(long docId, Long fileId, DocData docData) {

        docWriter.execute(new Runnable() {
            @Override
            public void run() {
                String html = "";
                if (!StringUtils.isEmpty(docData.getHtml())) {
                    html = docData.getHtml();
                }
                // The description stored for search is the text that HtmlUtils.HtmlToStr derives
                // from the HTML, while the file keeps the full HTML wrapped in a DocDataBean.
                String result = HtmlUtils.HtmlToStr(html);
                updateDocInfo(docId, result);
                if (!FileUtils.isFolderExist(docJsonPath)) {
                    FileUtils.makeFolders(docJsonPath);
                }
                File file = getFile(fileId);
                if (file != null) {
                    DocDataBean dataBean = new DocDataBean();
                    dataBean.setData(html);
                    FileUtils.writeFile(docJsonPath + file.getFileName(), new Gson().toJson(dataBean), false);
                }
            }
        });
    }

    /**
     * Stores the identifier on the document without changing its update time.
     */
    public void updateKopenfileid(long docID, String kopenfileid) {
        isDocsDao();
        Docs docs = getDoc(docID);
        if (docs != null) {
            docs.setKopenfileid(kopenfileid);
            docsDao.update(docs);
        }
    }

    /**
     * Sets both identifiers in one update, without changing the document's update time.
     */
    public void updateKdocIdAndKgroupId(long docID, String kdocid, String kgroupid) {
        isDocsDao();
        Docs docs = getDoc(docID);
        if (docs != null) {
            docs.setKdocId(kdocid);
            docs.setKgroupId(kgroupid);
            docsDao.update(docs);
        }
    }

    /**
     * Moving the document to folder 2 is a soft delete. The rows and files stay until deleteDoc
     * runs, and updateDocFolder can move the document back.
     */
    public void recycleDoc(long docId) {
        isDocsDao();
        Docs doc = getDoc(docId);
        if (doc != null) {
            doc.setFolderId(RECYCLEFOLDER);
            doc.setUpdateTime(TimeUtils.getCurrentTime());
            docsDao.update(doc);
        }
    }

    public void recoveryDoc(long docId, HistoryDocs historyDocs, DocData data) {
        //获取历史文档 将其信息导入到文档中
        isDocsDao();
        if (docId > 0 && historyDocs != null) {
            Docs doc = getDoc(docId);
            if (doc != null) {
                doc.setUpdateTime(TimeUtils.getCurrentTime());
                docsDao.update(doc);
                // The history snapshot's JSON file replaces the document's JSON file at once. When
                // either File row is missing the copy is skipped, but the handler below still
                // runs.
                if (historyDocs.getFile() != null && doc.getFile() != null) {
                    String docPath = docJsonPath;
                    if (!FileUtils.isFolderExist(docPath)) {
                        FileUtils.makeFolders(docPath);
                    }
                    String recoryPath = docHistoryJsonPath + historyDocs.getFile().getFileName();
                    String docFile = docPath + doc.getFile().getFileName();
                    if (FileUtils.isFileExist(docFile)) {
                        FileUtils.deleteFile(docFile);
                    }
                    if (FileUtils.isFileExist(recoryPath)) {
                        FileUtils.copyFile(recoryPath, docFile);
                    }
                }
                // For these three types the handler queued on docWriter then refreshes the
                // description and, when it has content to write, rewrites the same JSON file from
                // data. Cloud types get no handler here.
                if (doc.getType() == Config.XLSXTYPE) {
                    handleXlsxData(docId, doc.getFileId(), data);
                } else if (doc.getType() == Config.DOCXTYPE || doc.getType() == Config.PDFTYPE) {
                    handleDocData(docId, doc.getFileId(), data);
                } else if (doc.getType() == Config.PICTURETYPE) {
                    handlePicData(docId, doc.getFileId(), data);
                }
            }

        }
    }

    //删除文档
    public void deleteDoc(Collection<?> docIds) {
        // Documents, their history snapshots, their description rows and every File row they point
        // to are removed in one pass.
        isDocsDao();
        isHistoryDocsDao();
        isFileDao();
        isDocsInfoDao();
        if (docIds != null && docIds.size() > 0) {
            List<Long> fileidList = new ArrayList<Long>();
            List<String> userDocFileList = new ArrayList<>();
            //1. 根据文件清单 获取文档 如果有，先查找文件KEY 找到删除文件
            List<Docs> docsList = docsDao.queryBuilder().where(DocsDao.Properties.ID.in(docIds)).list();
            List<HistoryDocs> historyDocsList = historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.DocId.in(docIds)).list();
            int size = docsList.size();
            List<String> fileNameList = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                String docStyle = KeyUtils.getDocSuffix(docsList.get(i).getType());
                fileidList.add(docsList.get(i).getFileId());
                // The user file paths are built with the current userId rather than each
                // document's owner, and those files are removed together with the JSON files.
                userDocFileList.add(docsList.get(i).getFile().getRootFile().getBasePath() + "/user_" + userId + "/" + docsList.get(i).getTitle() + docStyle);
            }
            int size_history = historyDocsList.size();
            for (int i = 0; i < size_history; i++) {
                fileidList.add(historyDocsList.get(i).getFileId());
            }
            //查询对应fileName
            List<File> fileNames = fileDao.queryBuilder().where(FileDao.Properties.ID.in(fileidList)).list();
            int size_files = fileNames.size();
            for (int i = 0; i < size_files; i++) {
                fileNameList.add(fileNames.get(i).getFileName());
            }
            // The deletes do not detach entities, so any already loaded in the session keep their
            // values after their rows are gone.
            docsDao.queryBuilder().where(DocsDao.Properties.ID.in(docIds)).buildDelete().executeDeleteWithoutDetachingEntities();
            historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.DocId.in(docIds)).buildDelete().executeDeleteWithoutDetachingEntities();
            docsInfoDao.queryBuilder().where(DocsInfoDao.Properties.DocId.in(docIds)).buildDelete().executeDeleteWithoutDetachingEntities();
            fileDao.queryBuilder().where(FileDao.Properties.ID.in(fileidList)).buildDelete().executeDeleteWithoutDetachingEntities();

            //删除JSON对应的文档
            goLocationFile(fileNameList, userDocFileList);
        }
    }

    /**
     * Runs on a fresh thread rather than docWriter, so file removal is not ordered with content
     * writes still queued. Each name is tried in both the JSON and history folders because the
     * list mixes document and history keys. A null list skips that half.
     */
    private void goLocationFile(List<String> fileList, List<String> docFileList) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (fileList != null && fileList.size() > 0) {
                    int size = fileList.size();
                    for (int i = 0; i < size; i++) {
                        //判断存在
                        if (FileUtils.isFileExist(docJsonPath + fileList.get(i))) {
                            FileUtils.deleteFile(docJsonPath + fileList.get(i));
                        }
                        if (FileUtils.isFileExist(docHistoryJsonPath + fileList.get(i))) {
                            FileUtils.deleteFile(docHistoryJsonPath + fileList.get(i));
                        }
                    }
                }
                if (docFileList != null && docFileList.size() > 0) {
                    int size = docFileList.size();
                    for (int i = 0; i < size; i++) {
                        //判断存在
                        if (FileUtils.isFileExist(docFileList.get(i))) {
                            FileUtils.deleteFile(docFileList.get(i));
                        }
                    }
                }

            }
        }).start();
    }

    /**
     * Only the status changes; the update time stays as it was.
     */
    public void updateDocStatus(long docID, int status) {
        isDocsDao();
        Docs docs = getDoc(docID);
        if (docs != null) {
            docs.setStatus(status);
            docsDao.update(docs);
        }
    }

    /**
     * Only the type changes. Later saves pick their handler and file suffix from the new type.
     */
    public void updateDocType(long docID, int type) {
        isDocsDao();
        Docs doc = getDoc(docID);
        if (doc != null) {
            doc.setType(type);
            docsDao.update(doc);
        }
    }

    /**
     * Moving a document also bumps its update time, which puts it first in every list ordered by
     * updateTime.
     */
    public void updateDocFolder(long docId, long folderID) {
        isDocsDao();
        Docs doc = getDoc(docId);
        if (doc != null) {
            doc.setFolderId(folderID);
            doc.setUpdateTime(TimeUtils.getCurrentTime());
            docsDao.update(doc);
        }
    }


    private void handleXlsxData(long docId, long fileId, DocData docData) {
        docWriter.execute(new Runnable() {
            @Override
            public void run() {
                if (docData != null) {
                    List<SheetData> sheetDataList = docData.getData();
                    if (sheetDataList != null) {
                        int sheetCount = sheetDataList.size();
                        // s collects the displayed text of every kept cell across all sheets, each
                        // followed by a space; two sheets holding a, b and c give "a b c ".
                        String s = "";
                        for (int sheetIndex = 0; sheetIndex < sheetCount; sheetIndex++) {
                            List<CellData> cellDataList = sheetDataList.get(sheetIndex).getCelldata();
                            if (cellDataList != null) {
                                String ss = "";
                                int size = cellDataList.size();
                                for (int i = 0; i < size; i++) {
                                    // Cells that SheetCellUtils rejects are removed from the list
                                    // in place, which also shrinks the JSON written below.
                                    if (SheetCellUtils.isChangeOrNotEmpty(cellDataList.get(i))) {
                                        if (cellDataList.get(i).getV() != null && cellDataList.get(i).getV().getCt() != null) {
                                            cellDataList.get(i).getV().getCt().setFa("@");//强制为文字
                                        }
                                        if (!StringUtils.isEmpty(cellDataList.get(i).getV().getM())) {
                                            ss += cellDataList.get(i).getV().getM() + " ";
                                        }

                                    } else {
                                        // After a removal, size drops by one and i steps back, so
                                        // the next pass reads the cell that slid into this index.
                                        // For cells [A, empty, B], removing index 1 leaves [A, B],
                                        // and i returns to 1 to read B.
                                        cellDataList.remove(i);
                                        size--;
                                        i--;
                                    }
                                }
                                s += ss;
                            }
                        }
                        //刷新文件表
                        updateDocInfo(docId, s);
                        //刷新文档内容
                        if (!FileUtils.isFolderExist(docJsonPath)) {
                            FileUtils.makeFolders(docJsonPath);
                        }
                        // The sheet list is turned into JSON, and that string becomes the data of
                        // a DocDataBean, which is serialized again; readFileJson therefore returns
                        // the sheet JSON as a string.
                        File file = getFile(fileId);
                        if (file != null) {
                            DocDataBean dataBean = new DocDataBean();
                            dataBean.setData(new Gson().toJson(sheetDataList));
                            FileUtils.writeFile(docJsonPath + file.getFileName(), new Gson().toJson(dataBean), false);
                        }
                    }
                }
            }
        });
    }


    //读取文档文件
    public String readFileJson(File file) {
        // Returns an empty string for a null file, a missing or empty file, or any read or parse
        // error; otherwise returns the data string stored inside the DocDataBean wrapper.
        String json = "";
        if (file == null) return "";
        String path = docJsonPath + file.getFileName();
        try {
            String result = "";
            if (!StringUtils.isEmpty(path) && FileUtils.isFileExist(path)) {
                result = FileUtils.readFile(path, "utf8").toString();
            }
            DocDataBean docDataBean = null;
            if (!StringUtils.isEmpty(result)) {
                docDataBean = new Gson().fromJson(result, DocDataBean.class);
            }
            if (docDataBean != null) {
                json = docDataBean.getData();
            }
        } catch (Exception e) {

        }
        return json;
    }

    //文档查询
    public Docs getDoc(long docId) {
        isDocsDao();
        // Returns null when no document has this ID.
        return docsDao.queryBuilder().where(DocsDao.Properties.ID.eq(docId)).unique();
    }

    public Docs getDocByTitle(String title, List<Integer> type) {
        isDocsDao();
        // Matches only the current user's documents whose type is in the list; when there are
        // several matches, the first row is returned.
        return docsDao.queryBuilder().where(DocsDao.Properties.Title.eq(title)).where(DocsDao.Properties.UserId.eq(userId)).where(DocsDao.Properties.Type.in(type)).limit(1).unique();
    }

    public Docs getNewDoc() {
        isDocsDao();
        // Only the single most recently updated document of any owner is checked. If it sits in
        // the recycle bin the result is null, not the next newest document.
        Docs docs = docsDao.queryBuilder().orderDesc(DocsDao.Properties.UpdateTime).limit(1).unique();
        if (docs != null && docs.getFolderId() == RECYCLEFOLDER) {
            return null;
        } else {
            return docs;
        }
    }

    //将下列的列表按照USERID分类
    public List<Docs> getDocLists(long folderID) {
        isDocsDao();
        if (UserContants.userBean != null) {//已登录
            // The consecutive where and whereOr clauses are joined with AND: the folder must
            // match, and the owner must be nobody or the current user, newest first. Logged out,
            // only unowned documents are listed.
            return docsDao.queryBuilder().where(DocsDao.Properties.FolderId.eq(folderID)).whereOr(DocsDao.Properties.UserId.eq(NOUSERID), DocsDao.Properties.UserId.eq(userId)).orderDesc(DocsDao.Properties.UpdateTime).list();
        } else {//未登录
            return docsDao.queryBuilder().where(DocsDao.Properties.FolderId.eq(folderID)).where(DocsDao.Properties.UserId.eq(NOUSERID)).orderDesc(DocsDao.Properties.UpdateTime).list();
        }
    }


    //搜索
    public List<SearchDocBean> searchDocs(long folderId, String keyWord) {
        List<SearchDocBean> list = null;
        Cursor cursor = null;
        db = getReadableDatabase();
        // The keyword is wrapped for a substring LIKE match, so "plan" becomes "%plan%" and
        // matches anywhere in the title or the description.
        String likeKeyWord = "%" + keyWord + "%";
        // A folderId of 1 or less searches all of the user's documents outside the recycle bin,
        // and a value above 2 searches that one folder. Exactly 2, the recycle bin, runs no query
        // and returns null.
        if (folderId <= DEFALUTFOLDER) {//回收站以外的全部文档
            // The inner join means a document without a docs_info row never appears in the
            // results, even when its title matches.
            cursor = db.rawQuery("select docs.ID,docs.title,docs.updateTime,docs.type,info.describe from docs inner join docs_info info on docs.ID=info.docId where (docs.title like ? or info.describe like ?) and docs.folderId <> " + RECYCLEFOLDER + " and docs.userId=" + userId + " order by docs.updateTime desc,docs.ID", new String[]{likeKeyWord, likeKeyWord});
        } else if (folderId > RECYCLEFOLDER) { //指定文件夹
            cursor = db.rawQuery("select docs.ID,docs.title,docs.updateTime,docs.type,info.describe from docs inner join docs_info info on docs.ID=info.docId where (docs.title like ? or info.describe like ?) and docs.folderId=" + folderId + " and docs.userId=" + userId + " order by docs.updateTime desc,docs.ID", new String[]{likeKeyWord, likeKeyWord});
        }
        if (cursor != null) {
            list = new ArrayList<>();
            // Columns are read by position, in the select order: ID, title, updateTime, type,
            // describe.
            while (cursor.moveToNext()) {
                SearchDocBean searchDocBean = new SearchDocBean();
                searchDocBean.setID(cursor.getLong(0));
                searchDocBean.setTitle(cursor.getString(1));
                searchDocBean.setUpdateTime(cursor.getLong(2));
                searchDocBean.setType(cursor.getInt(3));
                searchDocBean.setDescribe(cursor.getString(4));
                list.add(searchDocBean);
            }
            cursor.close();
            return list;
        } else {
            return null;
        }

    }

    //添加文档信息
    public void updateDocInfo(long docID, String describe) {
        // getDocsInfo fills docsInfoDao before the update here. When no row exists yet, one is
        // created instead, so this path keeps at most one description row per document.
        DocsInfo docsInfo = getDocsInfo(docID);
        if (docsInfo == null) {
            createDocsInfo(docID, describe);
        } else {
            docsInfo.setDescribe(describe);
            docsInfoDao.update(docsInfo);
        }
    }

    public void createDocsInfo(long docID, String describe) {
        isDocsInfoDao();
        DocsInfo docsInfo = new DocsInfo();
        docsInfo.setDocId(docID);
        docsInfo.setDescribe(describe);
        docsInfoDao.insert(docsInfo);
    }

    public DocsInfo getDocsInfo(long docID) {
        isDocsInfoDao();
        return docsInfoDao.queryBuilder().where(DocsInfoDao.Properties.DocId.eq(docID)).limit(1).unique();
    }


    //添加文件关联
    public File addFile(String fileName) {
        // New files start unsynced and are tied to the current rootFileID; the insert fills in the
        // returned file's ID.
        isFileDao();
        File file = new File();
        file.setFileName(fileName);
        file.setSyncStatus(NOTSYNC);
        file.setRootId(rootFileID);
        fileDao.insert(file);
        return file;
    }

    public File getFile(long fileID) {
        isFileDao();
        return fileDao.queryBuilder().where(FileDao.Properties.ID.eq(fileID)).unique();
    }

    //保存历史
    public void saveHistoryDoc(Docs docs) {
        // Cloud types and documents without a File row are skipped, and nothing is saved when the
        // document's JSON file does not exist.
        if (docs != null && docs.getFile() != null && docs.getType() != Config.DOCXCLOUDTYPE && docs.getType() != Config.PPTXCLOUDTYPE && docs.getType() != Config.XLSXCLOUDTYPE && docs.getType() != Config.PDFCLOUDTYPE) {
            isHistoryDocsDao();
            // Only the newest snapshot is compared. If its wrapped data string equals the current
            // file's, no snapshot is made, so repeated saves of unchanged content add no history.
            HistoryDocs historydocs = historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.DocId.eq(docs.getID())).orderDesc(HistoryDocsDao.Properties.CreateTime).limit(1).unique();
            String path = docJsonPath + docs.getFile().getFileName();
            if (!FileUtils.isFileExist(path)) {
                return;
            }
            if (historydocs != null && historydocs.getFile() != null) {
                //原始的
                String pathOld = docHistoryJsonPath + historydocs.getFile().getFileName();
                if (FileUtils.isFileExist(pathOld)) {
                    String oldFileResult = "";
                    oldFileResult = FileUtils.readFile(pathOld, "utf8").toString();
                    if (!StringUtils.isEmpty(oldFileResult)) {
                        String newFileResult = "";
                        //最新的
                        newFileResult = FileUtils.readFile(path, "utf8").toString();
                        if (!StringUtils.isEmpty(newFileResult)) {
                            DocDataBean oldFileData = new Gson().fromJson(oldFileResult, DocDataBean.class);
                            DocDataBean newFileData = new Gson().fromJson(newFileResult, DocDataBean.class);
                            if (oldFileData != null && newFileData != null && oldFileData.getData().equals(newFileData.getData())) {
                                return;
                            }
                        }
                    }
                }
            }
            // A new snapshot copies the current JSON file to a fresh key in the history folder.
            // Its creation time is the document's update time, so history is ordered by when the
            // content last changed.
            String key = KeyUtils.getDocKey();
            //复制到备份文件夹
            String copyPath = docHistoryJsonPath + key;
            //判断docHistoryJsonPath
            if (!FileUtils.isFolderExist(docHistoryJsonPath)) {
                FileUtils.makeDirs(docHistoryJsonPath);
            }
            //拷贝
            FileUtils.copyFile(path, copyPath);
            File file = addFile(key);
            if (file != null) {
                HistoryDocs historyDocs = new HistoryDocs();
                historyDocs.setCreateTime(docs.getUpdateTime());
                historyDocs.setIsTitle(docs.getIsTitle());
                historyDocs.setDocId(docs.getID());
                historyDocs.setTitle(docs.getTitle());
                historyDocs.setFileId(file.getID());
                historyDocsDao.insert(historyDocs);
            }
        }
    }


    //添加使用者
    public void addUser() {
        // Does nothing when no user is logged in. An existing user, found by union ID, has its
        // nickname and type refreshed. A new user first gets an avatar Images row, using a fixed
        // default URL when the bean has no avatar, and is then inserted. In both cases userId
        // becomes that row's ID.
        if (UserContants.userBean != null) {
            isUserDao();
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                user.setNickname(UserContants.userBean.getNickname());
                user.setUserType(UserContants.userBean.getUserType());
                userDao.update(user);

            } else {
                Images images = addImages(UserContants.userBean.getUser_avatar() != null ? UserContants.userBean.getUser_avatar().getImgUrl() : "http://img.example/ico_share_logo.png", 0);
                if (images != null) {
                    user = new User();
                    user.setUnionID(UserContants.userBean.getUnionid());
                    user.setNickname(UserContants.userBean.getNickname());
                    user.setUserType(UserContants.userBean.getUserType());
                    user.setImgId(images.getID());
                    userDao.insert(user);
                }
            }
            if (user != null) {
                userId = user.getID();//获取UserID
            }
        }
    }

    /**
     * Returns the first local user with this union ID, or null.
     */
    public User findUser(String unionID) {
        isUserDao();
        return userDao.queryBuilder().where(UserDao.Properties.UnionID.eq(unionID)).limit(1).unique();
    }


    //添加图片
    public Images addImages(String url, long size) {
        // The insert fills the ID that addUser then links to the user row.
        isImagesDao();
        Images images = new Images();
        images.setSize(size);
        images.setUrl(url);
        imagesDao.insert(images);
        return images;
    }


    //查询搜索记录
    public List<SearchRecord> getSearchRecord(int type) {
        isSearchRecordDao();
        // Logged out, or with userId 0, the result is null rather than an empty list. Type 0 keeps
        // 15 records and any other type keeps 6.
        if (UserContants.userBean != null && userId > 0) {
            int maxNumber = 0;
            if (type == 0) {
                maxNumber = 15;
            } else {
                maxNumber = 6;
            }
            List<SearchRecord> list = searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(userId)).where(SearchRecordDao.Properties.Type.eq(type)).orderDesc(SearchRecordDao.Properties.CreateTime).limit(maxNumber).list();
            //筛选后最后一条记录 其他删除
            if (list.size() >= maxNumber) {
                searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(userId), SearchRecordDao.Properties.CreateTime.lt(list.get(maxNumber - 1).getCreateTime()), SearchRecordDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
            return list;
        }
        return null;
    }


    public SearchRecord addSearckKeyWord(String searchKeyWord, int type) {
        isSearchRecordDao();
        SearchRecord record = null;
        // A keyword already recorded for this user and type is not duplicated; instead its
        // createTime is bumped so it rises to the top of getSearchRecord. Returns null for an
        // empty keyword or when logged out.
        if (!StringUtils.isEmpty(searchKeyWord) && UserContants.userBean != null && userId > 0) {
            record = findSearchRecord(searchKeyWord, userId, type);
            if (record == null) {
                record = new SearchRecord();
                record.setCreateTime(TimeUtils.getCurrentTime());
                record.setKeyWord(searchKeyWord);
                record.setType(type);
                record.setUserId(userId);
                searchRecordDao.insert(record);
            } else {
                record.setCreateTime(TimeUtils.getCurrentTime());
                searchRecordDao.update(record);
            }
        }
        return record;
    }

    //查询是否存在
    private SearchRecord findSearchRecord(String searchKeyWord, long userId, int type) {
        isSearchRecordDao();
        return searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.KeyWord.eq(searchKeyWord), SearchRecordDao.Properties.UserId.eq(userId), SearchRecordDao.Properties.Type.eq(type)).limit(1).unique();
    }

    //删除单个搜索记录
    public void delSearchRecord(long searchRecordID) {
        // The userId filter means another user's record is never removed, even when its ID
        // matches.
        isSearchRecordDao();
        if (UserContants.userBean != null && userId > 0) {
            searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(userId), SearchRecordDao.Properties.ID.eq(searchRecordID)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    //删除所有搜索记录
    public void delAllSearchRecord(int type) {
        // Clears only the current user's records of the given type, and does nothing when logged
        // out.
        isSearchRecordDao();
        if (UserContants.userBean != null && userId > 0) {
            searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(userId), SearchRecordDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }


    //获取历史文档列表 文档id
    public List<HistoryDocs> getHistoryDocLists(long docId) {
        // Snapshots come newest first; an ID that is not positive returns null.
        isHistoryDocsDao();
        if (docId > 0) {
            return historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.DocId.eq(docId)).orderDesc(HistoryDocsDao.Properties.CreateTime).list();
        }
        return null;
    }

    //查询历史文档 历史文档id
    public HistoryDocs getHistoryDoc(long historyID) {
        isHistoryDocsDao();
        if (historyID > 0) {
            return historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.ID.eq(historyID)).unique();
        }
        return null;
    }

    //批量删除历史文档
    public void delHistoryDocs(Collection<?> historyIds) {
        // Works like deleteDoc, but for snapshots only: file names are looked up before the rows
        // are deleted, then the history JSON files are removed in the background. No user files
        // are touched.
        isHistoryDocsDao();
        isFileDao();
        if (historyIds != null && historyIds.size() > 0) {
            List<Long> fileidList = new ArrayList<>();
            //1. 根据文件清单 获取文档 如果有，先查找文件KEY 找到删除文件
            List<HistoryDocs> historyDocsList = historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.ID.in(historyIds)).list();
            int size = historyDocsList.size();
            List<String> fileNameList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                fileidList.add(historyDocsList.get(i).getFileId());
            }
            //查询对应fileName
            List<File> fileNames = fileDao.queryBuilder().where(FileDao.Properties.ID.in(fileidList)).list();
            int size_files = fileNames.size();
            for (int i = 0; i < size_files; i++) {
                fileNameList.add(fileNames.get(i).getFileName());
            }
            historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.ID.in(historyIds)).buildDelete().executeDeleteWithoutDetachingEntities();
            fileDao.queryBuilder().where(FileDao.Properties.ID.in(fileidList)).buildDelete().executeDeleteWithoutDetachingEntities();
            //删除JSON对应的文档
            goLocationFile(fileNameList, null);
        }
    }

    /**
     * Follows the same rules as readFileJson, but reads from the history folder.
     */
    public String readHistoryFileJson(File file) {
        String json = "";
        if (file == null) return "";
        String path = docHistoryJsonPath + file.getFileName();
        try {
            String result = "";
            if (!StringUtils.isEmpty(path) && FileUtils.isFileExist(path)) {
                result = FileUtils.readFile(path, "utf8").toString();
            }
            DocDataBean docDataBean = null;
            if (!StringUtils.isEmpty(result)) {
                docDataBean = new Gson().fromJson(result, DocDataBean.class);
            }
            if (docDataBean != null) {
                json = docDataBean.getData();
            }
        } catch (Exception e) {

        }
        return json;
    }


}
