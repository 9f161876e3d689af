/*
 * A single-row grid of seven icon-and-label entries, one for each shared media kind: photo, video,
 * gif, document, link, music and voice. The entries are handed to MyAdapter for display.
 * position2Type turns a grid position back into the numeric type code for that kind.
 */
package ir.garlelia.cells;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.widget.GridView;

import ir.garlelia.util.MyAdapter;

import java.util.ArrayList;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

public class MediaChooserCell extends GridView {

    public MediaChooserCell(@NonNull Context context) {
        super(context);
        // Seven columns match the seven entries below, so they all fit in one row.
        this.setNumColumns(7);
        // The order in which entries are added is their grid position, and position2Type relies on
        // that order.
        ArrayList<Pair<Integer, String>> list = new ArrayList<>();

        list.add(new Pair<>(R.drawable.my_photo, LocaleController.getString(R.string.SharedPhoto)));
        list.add(new Pair<>(R.drawable.my_video, LocaleController.getString(R.string.SharedVideo)));
        list.add(new Pair<>(R.drawable.my_gif, LocaleController.getString(R.string.SharedGif)));
        list.add(new Pair<>(R.drawable.my_document, LocaleController.getString(R.string.SharedDocument)));
        list.add(new Pair<>(R.drawable.my_link, LocaleController.getString(R.string.SharedLink)));
        list.add(new Pair<>(R.drawable.my_music, LocaleController.getString(R.string.SharedMusic)));
        list.add(new Pair<>(R.drawable.my_voice, LocaleController.getString(R.string.SharedVoice)));

        this.setAdapter(new MyAdapter(context, list));
    }

    /**
     * Maps a grid position to its type code. For example, position 3 (document) gives 1 and
     * position 6 (voice) gives 2. Any position outside 0 to 6 matches no case and returns 0.
     */
    public int position2Type(int position) {
        int type = 0;
        switch (position) {
            case 0:
                type = 5; // photo
                break;
            case 1:
                type = 6; // video
                break;
            case 2:
                type = 7; // gif
                break;
            case 3:
                type = 1; // doc
                break;
            case 4:
                type = 3; // link
                break;
            case 5:
                type = 4; // music
                break;
            case 6:
                type = 2; // voice
                break;
        }
        return type;
    }
}
