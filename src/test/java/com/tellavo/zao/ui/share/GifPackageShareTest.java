/*
 * One test uses the fake Backend to sign in two users and make them friends. It seeds a local
 * session for the friend and opens MakeGifActivity for package "p1". AppHost then taps through the
 * more menu and share to the friend's name, and the test reads the IM history between the two
 * users. After dropping the friendship-start message, exactly one package message must remain,
 * naming "p1". Finally it taps the share code row and checks the clipboard holds the code shown on
 * that row.
 */
package com.tellavo.zao.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.galravan.photon.im.message.ChatMessage6;
import com.tellavo.zao.R;
import com.tellavo.zao.backend.im.ImRelay;
import com.tellavo.zao.database.repository.SessionRepository;
import com.tellavo.zao.gif.view.MakeGifActivity;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A GIF package, shared from its page to a friend, reaches the friend's chat as a package message; the copied code is the shown one. */
@RunWith(RobolectricTestRunner.class)
public class GifPackageShareTest {

    @Test
    public void gifPackageSharedToFriendArrivesInTheirChat() {
        Backend.start();
        String friendSession = Backend.signIn("13955550002", "Pal");
        String mySession = Backend.signIn("13955550001", "Fan");
        Backend.befriend(mySession, friendSession);
        User friend = Backend.use(friendSession);
        User me = Backend.use(mySession);
        // The local session row is keyed by the friend's user id plus "_msg" and carries the
        // friend's User, so the friend is known locally before sharing.
        new SessionRepository().getSessionDao().insertOrReplace(new Session(friend.getUserId() + "_msg", 100, friend, null, 0, "", 1));

        // A bare activity starts the GIF page for package "p1" and clip "p1g1"; AppHost then
        // drives whichever screen is current.
        MakeGifActivity.Companion.startWithClip(Robolectric.buildActivity(Activity.class).setup().get(), "p1", "p1g1");
        AppHost host = new AppHost();
        host.waitFor(1);
        assertTrue(host.tap("ll_action_more"));
        // The share label is read from resources, so the tap matches the shown text in any locale.
        assertTrue(host.tap(host.current().getString(R.string.share)));
        host.waitFor(1);
        // On failure the message lists every visible text, showing what the sheet offered instead
        // of "Pal".
        assertTrue(host.texts().toString(), host.tap("Pal"));
        host.waitFor(1);

        // The history list is filtered in place on the next line, so it must be a mutable list.
        List<ChatMessage6> chat = ImRelay.get().history(me.getUserId(), friend.getUserId());
        chat.removeIf(m -> m.getData().arg1_ == 1204); // the friendship's start, which the chat server told both
        assertEquals(1, chat.size());
        // The remaining message must carry arg1 2005, and its UTF-8 payload must contain the JSON
        // pair for id "p1".
        assertEquals(2005, chat.get(0).getData().arg1_);
        assertTrue(chat.get(0).getData().data_.toStringUtf8().contains("\"id\":\"p1\""));

        // The code copied from the sheet is the one the sheet shows.
        String shown = ((TextView) host.find("shareCodeTv")).getText().toString().replace("复制素材代码 ", "");
        assertTrue(host.tap("shareCodeTv"));
        host.waitFor(1);
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // "Contains" allows the copied text to wrap the code in more words.
        assertTrue(shown, cm.getPrimaryClip().getItemAt(0).getText().toString().contains(shown));
    }
}
