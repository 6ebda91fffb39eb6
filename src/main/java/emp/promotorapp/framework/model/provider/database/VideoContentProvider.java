package emp.promotorapp.framework.model.provider.database;

import emp.promotorapp.framework.common.DATASTRUCTURES;

/**
 * 视频表 Play_Video
 */
public class VideoContentProvider extends MCDatabaseHelper.TableProvider {
	public VideoContentProvider() {
		super(DATASTRUCTURES.DBPLAY_VIDEO, MCDatabaseHelper.TABLE_VIDEO,
				DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_TYPE, DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_ITEM_TYPE);
	}
}
