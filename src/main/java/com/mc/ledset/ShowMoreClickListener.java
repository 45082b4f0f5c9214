/*
 * Routes a view click to SetUnitActivity2.showMore, which opens SetUnitActivity and finishes the
 * current screen.
 */
package com.mc.ledset;

import android.view.View;

class ShowMoreClickListener implements View.OnClickListener {
    final SetUnitActivity2 activity;
    
    ShowMoreClickListener(SetUnitActivity2 activity) {
      this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
      activity.showMore();
    }
  }
