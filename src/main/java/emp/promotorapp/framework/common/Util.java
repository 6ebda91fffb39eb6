/*
 * Turns a list of OfficialCity into a name array in the same order, so an index into one matches
 * the other.
 */
package emp.promotorapp.framework.common;

import java.util.List;

import emp.promotorapp.framework.entity.OfficialCity;

public class Util {

	/**
	 * 取得各区域的名称，顺序与列表相同
	 */
	public static String[] transOfficeCity(List<OfficialCity> list) {
		// An empty list gives an empty array; a null list throws.
		String[] names = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			names[i] = list.get(i).getName();
		}
		return names;
	}
}
