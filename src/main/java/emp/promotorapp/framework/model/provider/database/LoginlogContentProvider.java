package emp.promotorapp.framework.model.provider.database;

import emp.promotorapp.framework.common.DATASTRUCTURES;

/**
 * 登录记录表 loginlog
 */
public class LoginlogContentProvider extends MCDatabaseHelper.TableProvider {
	public LoginlogContentProvider() {
		super(DATASTRUCTURES.DBLOGINLOG_AUTHORITY, MCDatabaseHelper.TABLE_LOGINLOG,
				DATASTRUCTURES.LOGINLOGDBCOLUMNS.CONTENT_TYPE, DATASTRUCTURES.LOGINLOGDBCOLUMNS.CONTENT_ITEM_TYPE);
	}
}
