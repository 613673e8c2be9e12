/*
 * Drives the document store singleton as the app's screens call it, under Robolectric, and checks
 * both its database rows and its files on disk. Each test starts from the application's own
 * start-up, signs a user in through the store, and then creates, saves, renames, moves, recycles,
 * deletes, searches or snapshots documents. Saves finish their writes on background threads and on
 * a shared writer executor, so every test that saves wraps the call in andWait before reading
 * anything back. The store keeps static state that setUp and tearDown reset through reflection, so
 * each test sees a store bound to the current Robolectric application.
 */
package com.telririx.doclib.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.telririx.doclib.activity.BaseApplication;
import com.telririx.doclib.bean.SearchDocBean;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.xlsx.data.CellData;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.doclib.web.xlsx.data.SheetData;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local document store, called as the screens call it; the app's start is BaseApplication. */
@RunWith(RobolectricTestRunner.class)
public class DaoManagerTest {

    private Application app;
    /**
     * Taken only after setUp's check below, so it always belongs to this test's application
     * object.
     */
    private DaoManager dao;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The test reads the private context of the instance that getInstance hands back. If that
        // context is not this application, getInstance returned an instance built for an earlier
        // application object.
        if (field("context").get(DaoManager.getInstance(app)) != app) {
            // an earlier test class in this JVM left the singleton on its own start: start again on this one
            tearDown();
            // With the singleton cleared, rerunning onCreate rebuilds the store on this
            // application. The first test checks what that start-up leaves behind.
            app.onCreate();
        }
        dao = DaoManager.getInstance(app);
        // Every test begins signed in as union-1, so DaoManager.userId holds that user's row id
        // and new documents are stamped with it.
        login("union-1", "小明");
    }

    /** The singleton, the user id and the signed-in user are static: the next test's start needs them clear. */
    @After
    public void tearDown() throws Exception {
        // Clearing the private static instance means the next getInstance cannot hand back this
        // one.
        field("daoManager").set(null, null);
        DaoManager.userId = DaoManager.NOUSERID;
        DaoManager.rootFileID = 0L;
        DaoManager.docData = "";
        UserContants.userBean = null;
    }

    @Test
    public void appStartMakesRootFolderRecycleBinAndRootFile() {
        assertTrue(app instanceof BaseApplication);
        assertEquals(app.getFilesDir().getPath(), BaseApplication.AppPath);
        Folder root = dao.getFolder(DaoManager.DEFALUTFOLDER);
        Folder recycle = dao.getFolder(DaoManager.RECYCLEFOLDER);
        assertEquals("根目录", root.getName());
        // The root folder is stored with NOUSERID, yet getFolders still lists it while union-1 is
        // signed in.
        assertEquals(DaoManager.NOUSERID, root.getUserId());
        assertEquals("回收站", recycle.getName());
        assertTrue(DaoManager.rootFileID > 0);
        // docPath is the base path of the root file row found by rootFileID. The json/ and
        // history_json/ paths used below are built on it.
        assertEquals(DaoManager.docPath, dao.getRootFile(DaoManager.rootFileID, null).getBasePath());
        // the move screen lists the root folder, the folder tab the recycle bin
        assertEquals(Collections.singletonList(root.getID()), ids(dao.getFolders(false)));
        assertEquals(Collections.singletonList(recycle.getID()), ids(dao.getFolders(true)));
    }

    @Test
    public void savingASheetKeepsFilledCellsAsTextAndTheirWordsForSearch() throws Exception {
        // An empty title makes createDoc choose a default starting with 工作表. Type 1 is a sheet,
        // whose content is cell data.
        long id = dao.createDoc("", DaoManager.DEFALUTFOLDER, 1);
        Docs doc = dao.getDoc(id);
        assertTrue(doc.getTitle().startsWith("工作表"));
        assertEquals(DaoManager.NOTSAVE, doc.getStatus());
        assertEquals(DaoManager.userId, doc.getUserId());

        DocData data = new DocData();
        data.setTitle("预算表");
        SheetData sheet = new SheetData();
        // Four cells: two have text and a format, one has no value and one has empty text. Only
        // the first and the last survive the save, so 支出 ends up at index 1.
        sheet.setCelldata(new ArrayList<>(Arrays.asList(cell("收入", true), cell(null, false), cell("", false), cell("支出", true))));
        data.setData(Collections.singletonList(sheet));
        // The save writes on another thread, so andWait joins it before the row and the file are
        // read.
        andWait(() -> dao.updateDoc(id, data, true));

        doc = dao.getDoc(id);
        assertEquals("预算表", doc.getTitle());
        assertEquals(DaoManager.YESSAVE, doc.getStatus());
        // Describe is each kept cell's text followed by one space: 收入, a space, 支出, a space.
        assertEquals("收入 支出 ", dao.getDocsInfo(id).getDescribe());
        SheetData[] saved = new Gson().fromJson(dao.readFileJson(doc.getFile()), SheetData[].class);
        assertEquals(2, saved[0].getCelldata().size());
        assertEquals("支出", saved[0].getCelldata().get(1).getV().getM());
        // cell() gave this cell an empty CtBean, and the save filled in @, the text format code.
        assertEquals("@", saved[0].getCelldata().get(1).getV().getCt().getFa());
    }

    @Test
    public void renameIsRefusedForATakenTitleOfTheFamilyAndMovesTheExport() throws Exception {
        long sheet = dao.createDoc("周报", DaoManager.DEFALUTFOLDER, 1);
        long cloudSheet = dao.createDoc("月报", DaoManager.DEFALUTFOLDER, 2);
        dao.createDoc("季报", DaoManager.DEFALUTFOLDER, 3);
        // the screens look the new title up in the type's family and refuse a hit
        assertEquals(Long.valueOf(cloudSheet), dao.getDocByTitle("月报", KeyUtils.getDocTypes(1)).getID());
        // Type 3 is outside the family of type 1, so the same lookup misses 季报 and returns null.
        assertNull(dao.getDocByTitle("季报", KeyUtils.getDocTypes(1)));

        // Puts a one-byte file at the path where the editors export, named after the current title
        // 周报.
        java.io.File oldExport = export(dao.getDoc(sheet));
        // Renaming moves that file to the new title with the same suffix and marks the title as
        // chosen (YESTITLE).
        dao.saveDocTitle(sheet, "年报");
        Docs doc = dao.getDoc(sheet);
        assertEquals("年报", doc.getTitle());
        assertEquals(DaoManager.YESTITLE, doc.getIsTitle());
        assertFalse(oldExport.exists());
        assertTrue(new java.io.File(oldExport.getParent(), "年报.xlsx").exists());

        // a title the user chose is kept when the content brings its own
        DocData data = new DocData();
        data.setTitle("内容标题");
        andWait(() -> dao.updateDoc(sheet, data, false));
        assertEquals("年报", dao.getDoc(sheet).getTitle());
    }

    @Test
    public void foldersAreMadeRenamedMovedIntoAndDeletedOnlyWhenEmpty() {
        Folder folder = dao.createFolder("项目");
        long folderId = folder.getID();
        assertEquals(DaoManager.userId, folder.getUserId());
        assertEquals(Long.valueOf(folderId), dao.getFolderByName("项目").getID());
        assertTrue(ids(dao.getFolders(false)).contains(folderId));
        assertEquals("项目二", dao.updateFolder(folderId, "项目二").getName());
        assertEquals("项目二", dao.getFolder(folderId).getName());

        long id = dao.createDoc("方案", DaoManager.DEFALUTFOLDER, 1);
        // After the move, the document is listed only under the new folder, and the root folder
        // lists nothing.
        dao.updateDocFolder(id, folderId);
        assertEquals(Collections.singletonList(id), docIds(dao.getDocLists(folderId)));
        assertTrue(dao.getDocLists(DaoManager.DEFALUTFOLDER).isEmpty());

        // delFolder returns false and keeps the folder while a document is inside. Moving the
        // document back out lets the second call delete it.
        assertFalse(dao.delFolder(folderId));
        assertNotNull(dao.getFolder(folderId));
        dao.updateDocFolder(id, DaoManager.DEFALUTFOLDER);
        assertTrue(dao.delFolder(folderId));
        assertNull(dao.getFolder(folderId));
    }

    @Test
    public void recycleMovesToTheBinAndRestoreBringsBack() {
        long keep = dao.createDoc("保留", DaoManager.DEFALUTFOLDER, 3);
        long old = dao.createDoc("旧稿", DaoManager.DEFALUTFOLDER, 3);
        // recycleDoc moves the document into RECYCLEFOLDER, so listing the root leaves only keep.
        dao.recycleDoc(old);
        assertEquals(Collections.singletonList(keep), docIds(dao.getDocLists(DaoManager.DEFALUTFOLDER)));
        assertEquals(Collections.singletonList(old), docIds(dao.getDocLists(DaoManager.RECYCLEFOLDER)));

        // Restoring is done with updateDocFolder back to the root folder.
        dao.updateDocFolder(old, DaoManager.DEFALUTFOLDER);
        // Compared as sets, so the listing's order plays no part in this check.
        assertEquals(new HashSet<>(Arrays.asList(keep, old)), new HashSet<>(docIds(dao.getDocLists(DaoManager.DEFALUTFOLDER))));
        assertTrue(dao.getDocLists(DaoManager.RECYCLEFOLDER).isEmpty());
    }

    @Test
    public void deleteForGoodRemovesRowsHistoryAndFiles() throws Exception {
        long id = dao.createDoc("合同", DaoManager.DEFALUTFOLDER, 3);
        andWait(() -> dao.updateDoc(id, html("<p>条款</p>"), true));
        Docs doc = dao.getDoc(id);
        // Snapshots the document into a history row with its own file row under history_json/.
        dao.saveHistoryDoc(doc);
        HistoryDocs history = dao.getHistoryDocLists(id).get(0);
        // The working copy lives under json/ and the snapshot under history_json/, both below
        // docPath. Each file is named by its file row's file name.
        java.io.File json = new java.io.File(DaoManager.docPath + "json/" + doc.getFile().getFileName());
        java.io.File historyJson = new java.io.File(DaoManager.docPath + "history_json/" + history.getFile().getFileName());
        java.io.File export = export(doc);
        assertTrue(json.exists() && historyJson.exists());

        // deleteDoc takes a list of ids. It is wrapped in andWait so its file removal has finished
        // before the checks run.
        andWait(() -> dao.deleteDoc(Collections.singletonList(id)));
        assertNull(dao.getDoc(id));
        assertNull(dao.getDocsInfo(id));
        assertTrue(dao.getHistoryDocLists(id).isEmpty());
        // Both file rows are gone as well: the working copy's and the snapshot's.
        assertNull(dao.getFile(doc.getFileId()));
        assertNull(dao.getFile(history.getFileId()));
        assertFalse(json.exists());
        assertFalse(historyJson.exists());
        assertFalse(export.exists());
    }

    @Test
    public void twoQuickSavesLeaveTheNewerContent() throws Exception {
        long id = dao.createDoc("长文", DaoManager.DEFALUTFOLDER, 3);
        StringBuilder first = new StringBuilder("<p>");
        // The 20000 repeats make the first content far larger than the second, so its write takes
        // longer. If the two writes raced, it could land last.
        for (int i = 0; i < 20000; i++) {
            first.append("第一版的内容 ");
        }
        // Both saves are queued back to back inside one andWait. The writer runs them in order, so
        // the second content is what remains.
        andWait(() -> {
            dao.updateDoc(id, html(first + "</p>"), false);
            dao.updateDoc(id, html("<p>第二版</p>"), false);
        });
        String json = dao.readFileJson(dao.getDoc(id).getFile());
        assertFalse(json.contains("第一版"));
        assertEquals("<p>第二版</p>", json);
        // For HTML, describe is the text with the tags stripped and no trailing space: 第二版 from
        // <p>第二版</p>.
        assertEquals("第二版", dao.getDocsInfo(id).getDescribe());
    }

    @Test
    public void historyKeepsOneSnapshotPerContentAndRestoresIt() throws Exception {
        long id = dao.createDoc("笔记", DaoManager.DEFALUTFOLDER, 3);
        andWait(() -> dao.updateDoc(id, html("<p>第一版</p>"), true));
        // each opening snapshots the document; unchanged content adds nothing
        dao.saveHistoryDoc(dao.getDoc(id));
        dao.saveHistoryDoc(dao.getDoc(id));
        List<HistoryDocs> list = dao.getHistoryDocLists(id);
        // The second snapshot saw the same content, so there is still just one row.
        assertEquals(1, list.size());
        HistoryDocs first = list.get(0);
        assertEquals("笔记", first.getTitle());
        // The snapshot's file holds the HTML exactly as it was saved.
        assertEquals("<p>第一版</p>", dao.readHistoryFileJson(first.getFile()));

        andWait(() -> dao.updateDoc(id, html("<p>第二版</p>"), true));
        dao.saveHistoryDoc(dao.getDoc(id));
        // Changed content gives a second snapshot.
        assertEquals(2, dao.getHistoryDocLists(id).size());

        // recoveryDoc takes the history entry and the content to put back. It rewrites both the
        // working file and the describe text.
        andWait(() -> dao.recoveryDoc(id, first, html("<p>第一版</p>")));
        assertEquals("<p>第一版</p>", dao.readFileJson(dao.getDoc(id).getFile()));
        assertEquals("第一版", dao.getDocsInfo(id).getDescribe());
    }

    @Test
    public void searchFindsTitlesAndSavedTextOutsideTheRecycleBin() throws Exception {
        long plan = dao.createDoc("计划", DaoManager.DEFALUTFOLDER, 3);
        andWait(() -> dao.updateDoc(plan, html("<p>季度预算</p>"), true));
        long draft = dao.createDoc("草稿", DaoManager.DEFALUTFOLDER, 3);
        andWait(() -> dao.updateDoc(draft, html("<p>预算初稿</p>"), true));
        // The draft is recycled, so its 预算初稿 text must not be found.
        dao.recycleDoc(draft);
        long folderId = dao.createFolder("财务").getID();
        // Type 7 is created in a user folder. A search from the root folder still finds it, while
        // a search from 财务 finds only this document.
        long report = dao.createDoc("报告", folderId, 7);
        andWait(() -> dao.updateDoc(report, html("<p>预算执行</p>"), true));

        assertEquals(Collections.singletonList(plan), searchIds(DaoManager.DEFALUTFOLDER, "计划"));
        // A search from DEFALUTFOLDER matches saved text in other folders, such as 报告 in 财务, but
        // skips the recycle bin.
        assertEquals(new HashSet<>(Arrays.asList(plan, report)), new HashSet<>(searchIds(DaoManager.DEFALUTFOLDER, "预算")));
        assertEquals(Collections.singletonList(report), searchIds(folderId, "预算"));
        // Each hit carries the document's describe text, here the whole saved text 季度预算.
        assertEquals("季度预算", dao.searchDocs(DaoManager.DEFALUTFOLDER, "季度").get(0).getDescribe());
    }

    @Test
    public void searchRecordsKeepTheNewestFifteenForDocumentsAndSixForTemplates() throws Exception {
        // The record DAO is read from the private session so that createTime can be set by hand.
        SearchRecordDao records = session().getSearchRecordDao();
        // Sixteen document words (type 0) and seven template words (type 2) both exceed the caps
        // of fifteen and six.
        List<Long> docWords = addRecords(records, 0, 16);
        addRecords(records, 2, 7);

        List<SearchRecord> kept = dao.getSearchRecord(0);
        assertEquals(15, kept.size());
        // Newest first by createTime. 词16 at 1016 heads the list and 词2 at 1002 ends it; 词1 at
        // 1001 is the sixteenth and is dropped.
        assertEquals("词16", kept.get(0).getKeyWord());
        assertEquals("词2", kept.get(14).getKeyWord());
        // The count query shows the extra row was deleted from the table, not just left out of the
        // list.
        assertEquals(15, records.queryBuilder().where(SearchRecordDao.Properties.Type.eq(0)).count());
        assertEquals(6, dao.getSearchRecord(2).size());
        assertEquals(6, records.queryBuilder().where(SearchRecordDao.Properties.Type.eq(2)).count());

        // searching a kept word again moves it to the top instead of adding a row
        assertEquals(docWords.get(4), dao.addSearckKeyWord("词5", 0).getID());
        assertEquals("词5", dao.getSearchRecord(0).get(0).getKeyWord());
    }

    @Test
    public void addUserStoresTheSignedInUserOnceAndListsFollowTheLogin() {
        User user = dao.findUser("union-1");
        assertEquals(user.getID().longValue(), DaoManager.userId);
        assertEquals("小明", user.getNickname());
        // addUser keeps the user type given at login, here 2.
        assertEquals("2", user.getUserType());

        // Logging in again with the same union id keeps the same row and id and updates the
        // nickname.
        login("union-1", "小红");
        assertEquals(user.getID().longValue(), DaoManager.userId);
        assertEquals("小红", dao.findUser("union-1").getNickname());
        // A different union id gets its own row, and userId moves to it.
        login("union-2", "小刚");
        assertNotEquals(user.getID().longValue(), DaoManager.userId);

        long own = dao.createDoc("自己的", DaoManager.DEFALUTFOLDER, 3);
        // Signs out by hand. With no user, the next document is created under NOUSERID.
        UserContants.userBean = null;
        DaoManager.userId = DaoManager.NOUSERID;
        long guest = dao.createDoc("访客的", DaoManager.DEFALUTFOLDER, 3);
        // While signed out, only the document made without a user is listed.
        assertEquals(Collections.singletonList(guest), docIds(dao.getDocLists(DaoManager.DEFALUTFOLDER)));
        login("union-2", "小刚");
        // Signed back in as union-2, the listing shows both that user's document and the one made
        // while signed out.
        assertEquals(new HashSet<>(Arrays.asList(own, guest)), new HashSet<>(docIds(dao.getDocLists(DaoManager.DEFALUTFOLDER))));
    }

    /**
     * Sets the static signed-in user as a login would. addUser then stores it and sets
     * DaoManager.userId to its row id.
     */
    private void login(String unionId, String nickname) {
        UserBean user = new UserBean();
        user.setUnionid(unionId);
        user.setNickname(nickname);
        user.setUserType("2");
        UserContants.userBean = user;
        dao.addUser();
    }

    /** Runs a call and joins the worker threads it starts (the save handlers write on their own thread). */
    private static void andWait(Runnable call) throws Exception {
        // Threads already alive are remembered so that only the ones this call starts are joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        call.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads with default names, which start with Thread-, are joined, and each join
            // waits at most ten seconds.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
        // the document writer runs its work in order: a task queued now runs once that is done
        ((ExecutorService) field("docWriter").get(null)).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    /** Adds words 词1..词n, each searched a second after the one before. */
    private List<Long> addRecords(SearchRecordDao records, int type, int n) {
        List<Long> ids = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            SearchRecord record = dao.addSearckKeyWord("词" + i, type);
            // 1000 + i gives strictly rising times, so the newest-first order is fixed: 词1 gets
            // 1001 and 词16 gets 1016.
            record.setCreateTime(1000 + i);
            // Writes the changed time back to the stored row.
            records.update(record);
            ids.add(record.getID());
        }
        return ids;
    }

    private DaoSession session() throws Exception {
        // The store's private DaoSession, used for direct queries on its tables.
        return (DaoSession) field("mDaoSession").get(dao);
    }

    private static Field field(String name) throws Exception {
        // Looks up a field declared on DaoManager itself and opens it to reflection. Callers pass
        // null as the target for static fields.
        Field field = DaoManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The exported file the editors write into the user's folder. */
    private static java.io.File export(Docs doc) throws Exception {
        // The path is the root file's base path, then user_ and the signed-in id, then the title
        // and the type's suffix. For type 1 the suffix is .xlsx, as 年报.xlsx shows.
        java.io.File file = new java.io.File(doc.getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/"
                + doc.getTitle() + KeyUtils.getDocSuffix(doc.getType()));
        // The user's folder may not exist yet, so it is created before the write.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static DocData html(String html) {
        DocData data = new DocData();
        data.setHtml(html);
        return data;
    }

    private static CellData cell(String text, boolean format) {
        CellData cell = new CellData();
        // A null text leaves the cell with no value at all. format adds an empty CtBean for the
        // save to fill in.
        if (text != null) {
            CellData.ValueBean value = new CellData.ValueBean();
            value.setM(text);
            if (format) {
                value.setCt(new CellData.CtBean());
            }
            cell.setV(value);
        }
        return cell;
    }

    private List<Long> searchIds(long folderId, String keyWord) {
        List<Long> ids = new ArrayList<>();
        for (SearchDocBean bean : dao.searchDocs(folderId, keyWord)) {
            ids.add(bean.getID());
        }
        return ids;
    }

    private static List<Long> docIds(List<Docs> docs) {
        List<Long> ids = new ArrayList<>();
        for (Docs doc : docs) {
            ids.add(doc.getID());
        }
        return ids;
    }

    private static List<Long> ids(List<Folder> folders) {
        List<Long> ids = new ArrayList<>();
        for (Folder folder : folders) {
            ids.add(folder.getID());
        }
        return ids;
    }
}
