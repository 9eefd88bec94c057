package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

/** Told which grid position was tapped (RecyclerView.NO_POSITION when the cell is unbound). */
public interface PhotoClickListener {

    void onPhotoClick(int position);
}
