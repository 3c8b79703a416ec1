/*
 * Tag record with an id, a type and a name, plus a set of excluded names. Filter reports whether
 * the tag's name is absent from that set. The set is built in the no-arg constructor, so every Tag
 * created through it holds its own full copy.
 */
package com.tordetix.android.Models.lesson;

import java.util.HashSet;

public class Tag {
    Long id;

    Long tagType;

    String name;

    /**
     * Per-instance set. It is null only if an object is created without running the constructor.
     */
    private HashSet<String> mTagFilter = null;

    public Long getId() {
        return id;
    }

    public Tag() {
        initFilter();
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getTagType() {
        return tagType;
    }

    public void setTagType(Long tagType) {
        this.tagType = tagType;
    }

    /**
     * 名称不在过滤列表中时返回 true
     */
    public boolean Filter() {
        // add returns true only when the name was absent, and the name is then removed again so
        // the set is unchanged. For example, 孕三周 is present, so Filter returns false, while 孕期
        // would return true. A null name also returns true.
        boolean ret = mTagFilter.add(getName());
        if (ret) {
            mTagFilter.remove(getName());
        }

        return ret;
    }

    /**
     * Matching is exact on the whole string, so 孕2周 is listed as its own entry next to 孕二周, and
     * names with extra spaces or other variants pass the filter.
     */
    private void initFilter() {
        mTagFilter = new HashSet<String>();
        mTagFilter.add("孕一周");
        mTagFilter.add("孕二周");
        mTagFilter.add("孕2周");
        mTagFilter.add("孕三周");
        mTagFilter.add("孕四周");
        mTagFilter.add("孕五周");
        mTagFilter.add("孕六周");
        mTagFilter.add("孕七周");
        mTagFilter.add("孕八周");
        mTagFilter.add("孕九周");
        mTagFilter.add("孕十周");
        mTagFilter.add("孕十一周");
        mTagFilter.add("孕十二周");
        mTagFilter.add("孕十三周");
        mTagFilter.add("孕十四周");
        mTagFilter.add("孕十五周");
        mTagFilter.add("孕十六周");
        mTagFilter.add("孕十七周");
        mTagFilter.add("孕十八周");
        mTagFilter.add("孕十九周");
        mTagFilter.add("孕二十周");
        mTagFilter.add("孕二十一周");
        mTagFilter.add("孕二十二周");
        mTagFilter.add("孕二十三周");
        mTagFilter.add("孕二十四周");
        mTagFilter.add("孕二十五周");
        mTagFilter.add("孕二十六周");
        mTagFilter.add("孕二十七周");
        mTagFilter.add("孕二十八周");
        mTagFilter.add("孕二十九周");
        mTagFilter.add("孕三十周");
        mTagFilter.add("孕三十一周");
        mTagFilter.add("孕三十二周");
        mTagFilter.add("孕三十三周");
        mTagFilter.add("孕三十四周");
        mTagFilter.add("孕三十五周");
        mTagFilter.add("孕三十六周");
        mTagFilter.add("孕三十七周");
        mTagFilter.add("孕三十八周");
        mTagFilter.add("孕三十九周");
        mTagFilter.add("孕四十周");
        mTagFilter.add("第一个月");
        mTagFilter.add("第二个月");
        mTagFilter.add("第三个月");
        mTagFilter.add("第四个月");
        mTagFilter.add("第五个月");
        mTagFilter.add("第六个月");
        mTagFilter.add("第七个月");
        mTagFilter.add("第八个月");
        mTagFilter.add("第九个月");
        mTagFilter.add("第十个月");
        mTagFilter.add("第十一个月");
        mTagFilter.add("第十二个月");
        mTagFilter.add("第十三个月");
        mTagFilter.add("第十四个月");
        mTagFilter.add("第十五个月");
        mTagFilter.add("第十六个月");
        mTagFilter.add("第十七个月");
        mTagFilter.add("第十八个月");
        mTagFilter.add("第十九个月");
        mTagFilter.add("第二十个月");

    }
}
