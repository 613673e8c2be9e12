package com.telririx.doclib.activity;

import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.event.DocEventMsg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Stands where the home screen listens while an editor is open: records the document events and
 * applies each 8001 to the store as BaseHomeActivity does.
 */
public class DocEvents {

    /**
     * Copy-on-write, so a test can read the types while the event bus adds to them from another
     * thread.
     */
    public final List<Integer> types = new CopyOnWriteArrayList<>();
    private final DaoManager dao;

    public DocEvents(DaoManager dao) {
        this.dao = dao;
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(DocEventMsg msg) {
        // The store is updated before the type is recorded. A test that sees 8001 in types
        // therefore finds the update already applied.
        if (msg.getType() == 8001) {
            dao.updateDoc(msg.getDocId(), msg.getDocData(), msg.isSave());
        }
        types.add(msg.getType());
    }
}
