/*
 * Delivers a frame pattern load broadcast to an ITileSpacePattern listener together with the
 * tile's order and path. The intent must pass checkIntent for the space action and also carry a
 * pattern extra; otherwise nothing is called.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.model.Pattern;

public class LoadFramePatternReceiver extends BaseBroadcastReceiver {
	public static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.space");
		}
	};
	
	private ITileSpacePattern mITileSpacePattern;
	
	public LoadFramePatternReceiver(ITileSpacePattern iTileSpacePattern) {
		mITileSpacePattern = iTileSpacePattern;
	}
	
	@Override
	public void reset() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (checkIntent(intent, "com.renrovex.cinepic.space")) {
			// check pattern
			if (intent.hasExtra(PATTERN)) {
				// The pattern extra is read as a Serializable and cast to Pattern; order falls
				// back to -1 and path to null when absent.
				mITileSpacePattern.onChangeLoadPatternState((Pattern)intent.getSerializableExtra(PATTERN)
						, intent.getIntExtra("order", -1)
						, intent.getStringExtra("path"));
			}
		}
		
		
	}
	public interface ITileSpacePattern {
		public void onChangeLoadPatternState(Pattern pattern, int order, String path);
	}
	public static final String PATTERN = "pattern";
	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}
