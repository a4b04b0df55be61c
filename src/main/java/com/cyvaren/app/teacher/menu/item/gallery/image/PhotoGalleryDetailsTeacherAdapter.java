package com.cyvaren.app.teacher.menu.item.gallery.image;

import android.content.Context;

import com.cyvaren.app.parent.menu.items.galleries.photo.PhotoGalleryDetailsAdapter;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;

import java.util.ArrayList;

/**
 * The staff gallery's file grid: the same cells as the student one.
 */
class PhotoGalleryDetailsTeacherAdapter extends PhotoGalleryDetailsAdapter {

    /**
     * Adds no behaviour; every cell and binding is the parent's.
     */
    public PhotoGalleryDetailsTeacherAdapter(Context context, ArrayList<GetGalleryFilesResponse> data) {
        super(context, data);
    }
}
