package emp.promotorapp.framework.model.provider.database;

import emp.promotorapp.framework.common.DATASTRUCTURES;

/**
 * 产品表 PDT_Product
 */
public class ProductContentProvider extends MCDatabaseHelper.TableProvider {
	public ProductContentProvider() {
		super(DATASTRUCTURES.DBPDT_PRODUCT_AUTHORITY, MCDatabaseHelper.TABLE_PRODUCT,
				DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_TYPE, DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_ITEM_TYPE);
	}
}
