package young.editor.mediator.VideoEditor;

import android.graphics.Bitmap;

/**
 * One video of a picker grid: its path, its thumbnail (a MediaStore thumbnail path or a bitmap
 * made from the file) and whether it is selected.
 */
public class Video {
    private String str_path;
    private String str_thumb;
    private Bitmap bit_thumb;
    private boolean boolean_selected;

    public String getStr_path() {
        return str_path;
    }

    public void setStr_path(String str_path) {
        this.str_path = str_path;
    }

    public String getStr_thumb() {
        return str_thumb;
    }

    public void setStr_thumb(String str_thumb) {
        this.str_thumb = str_thumb;
    }

    public Bitmap getBit_thumb() {
        return bit_thumb;
    }

    public void setBit_thumb(Bitmap bit_thumb) {
        this.bit_thumb = bit_thumb;
    }

    public void setBoolean_selected(boolean boolean_selected) {
        this.boolean_selected = boolean_selected;
    }
}
