/*
 * Checks two album-service rules without the app running. The download keeper's pause waits out a
 * file that has entered and not left, then blocks the next entry until resumed. The urgent list
 * gives one page first and the full list on request.
 */
package com.dalterex.app.core.modules.album.service;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The rules the album jobs rest on: the download keeper's gate and the urgent list's pages.
 */
public class AlbumRulesTest {
    @Test
    public void keeperWaitsOutTheFileUnderWayAndHoldsTheNextUntilResumed() throws Exception {
        RemoteResService.DownloadKeeper keeper = new RemoteResService.DownloadKeeper();
        keeper.enter();
        // pauseAndWait runs on its own thread because it blocks while a file is entered and not
        // yet left.
        Thread pause = new Thread(keeper::pauseAndWait);
        pause.start();
        // A 200 ms join that returns with the thread still alive shows the pause is waiting rather
        // than done.
        pause.join(200);
        assertTrue("waits for the file under way", pause.isAlive());
        keeper.leave();
        pause.join(2000);
        assertFalse(pause.isAlive());

        // enter can throw InterruptedException, so the lambda catches it; the thread still being
        // alive after 200 ms shows enter blocks while paused.
        Thread next = new Thread(() -> {
            try {
                keeper.enter();
            } catch (InterruptedException ignored) {
            }
        });
        next.start();
        next.join(200);
        assertTrue("the next file waits while paused", next.isAlive());
        keeper.resume();
        next.join(2000);
        assertFalse(next.isAlive());
    }

    @Test
    public void urgentListGivesAPageFirstThenAll() {
        AlbumService album = new AlbumService();
        List<RemoteFile> urgent = new ArrayList<>();
        // The bound is inclusive, so PAGE_SIZE + 1 videos go in: one more than a page, which makes
        // the page and the full list differ.
        for (int i = 0; i <= AlbumService.PAGE_SIZE; i++) {
            urgent.add(new RemoteVideo());
        }
        // The urgent files go in as the third argument; the other lists stay empty.
        album.remoteResService.remoteFileListChanged(List.of(), List.of(), urgent, List.of());
        assertEquals(urgent.subList(0, AlbumService.PAGE_SIZE), album.getWarnFileList());
        assertEquals(urgent, album.getWarnFileMoreList());
    }
}
