package ir.garlelia.util;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class RoundRect extends ShapeDrawable {

    public RoundRect() {
        this(Setting.get("PROFILE_ROUND", 26));
    }

    public RoundRect(float round) {
        super(getRoundRect(round));
        getPaint().setAntiAlias(true);
    }


    static public RoundRectShape getRoundRect(float round) {
        return new RoundRectShape(new float[]{round, round, round, round, round, round, round, round}, null, null);
    }

}
