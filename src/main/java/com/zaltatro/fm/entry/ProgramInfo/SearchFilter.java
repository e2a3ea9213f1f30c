/*
 * Groups the category and location lists offered as search filter options.
 */
package com.zaltatro.fm.entry.ProgramInfo;

import java.util.List;

/*
搜索用过滤条件来源
 */
public class SearchFilter {
    public List<CategoryEntity> categorys;
    public List<LocationEntity> location;
}
