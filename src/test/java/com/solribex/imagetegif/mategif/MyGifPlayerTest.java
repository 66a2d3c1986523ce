/*
 * Setup writes two small GIFs with GifMaker into the app's save directory next to a text file,
 * then starts the app. One test opens My GIFs from the main screen and checks that only the GIFs
 * are listed and shown. The others build ActivityPlayerGif directly from an intent whose "path"
 * extra names a saved file. They check display, sharing and back handling.
 */
package com.solribex.imagetegif.mategif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.solribex.imagetegif.mategif.gifhelper.GifMaker;
import com.solribex.imagetegif.mategif.helper.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Jobs 16-19: My GIFs opened from the main screen, and the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGifPlayerTest {
    private ActivityMain main;

    @Before
    public void saveTwoGifsAndAText() throws Exception {
        for (String name : new String[]{"one.gif", "two.gif"}) {
            // Divisor 1 keeps the 8 x 8 size, and each GIF gets a red frame and a blue frame.
            new GifMaker(1).makeGif(Arrays.asList(TestSupport.bitmap(Color.RED, 8, 8), TestSupport.bitmap(Color.BLUE, 8, 8)),
                    new File(Common.getDirSave(), name).getPath());
        }
        // A non-GIF file in the same directory, used to test list filtering and how the player
        // handles it.
        try (FileWriter text = new FileWriter(new File(Common.getDirSave(), "notes.txt"))) {
            text.write("not a gif");
        }
        main = TestSupport.startApp();
    }

    private ActivityPlayerGif player(Intent intent) {
        return Robolectric.buildActivity(ActivityPlayerGif.class, intent).setup().get();
    }

    private Intent playerOn(String name) {
        return new Intent(main, ActivityPlayerGif.class).putExtra("path", new File(Common.getDirSave(), name).getPath());
    }

    @Test
    public void myGifsListsTheGifsAndATapOpensThePlayerOnIt() {
        main.findViewById(R.id.imageMyGif).performClick();
        ActivityMyGif myGif = TestSupport.follow(main, ActivityMyGif.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Two items, not three: the text file is left out of the list.
        assertEquals(2, myGif.adapterMyGif.getItemCount());
        // Position 1 is laid out only after the idle above.
        ImageView second = myGif.recyclerViewGif.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gifImageView);
        assertTrue(second.getDrawable() instanceof GifDrawable);

        second.performClick();
        Intent intent = shadowOf(myGif).getNextStartedActivity();
        assertEquals(ActivityPlayerGif.class.getName(), intent.getComponent().getClassName());
        // The player receives the tapped item's file path, taken from the adapter's own list.
        assertEquals(myGif.adapterMyGif.getListGifSave().get(1).file.getPath(), intent.getStringExtra("path"));
        assertTrue(((ImageView) player(intent).findViewById(R.id.gifImageView)).getDrawable() instanceof GifDrawable);
    }

    @Test
    public void aFileThatIsNoGifLeavesThePlayerEmpty() {
        // A file that cannot be decoded leaves the image view with no drawable rather than
        // failing.
        assertNull(((ImageView) player(playerOn("notes.txt")).findViewById(R.id.gifImageView)).getDrawable());
    }

    @Test
    public void shareSendsTheGifFile() {
        ActivityPlayerGif player = player(playerOn("one.gif"));
        player.findViewById(R.id.imageShare).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        // The stream extra is a file URI pointing at the saved GIF.
        assertEquals(Uri.fromFile(new File(Common.getDirSave(), "one.gif")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backReturnsToTheMainScreenAfterMakingElseCloses() {
        // With the "test" extra set to true, back starts ActivityMain with CLEAR_TOP instead of
        // only finishing.
        ActivityPlayerGif made = player(playerOn("one.gif").putExtra("test", true));
        made.onBackPressed();
        Intent intent = shadowOf(made).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        // The mask checks only that flag; other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ActivityPlayerGif listed = player(playerOn("one.gif"));
        // Without the extra, back finishes the player.
        listed.onBackPressed();
        assertTrue(listed.isFinishing());
    }
}
