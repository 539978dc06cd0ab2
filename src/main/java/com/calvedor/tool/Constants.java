/*
 * getData(i) builds one entry per week from i through 40 inclusive, with id j and title j followed
 * by 周. For example, getData(38) yields 38周, 39周 and 40周.
 */
package com.calvedor.tool;

import com.calvedor.bean.NewsClassify;

import java.util.ArrayList;

public class Constants {


    public static ArrayList<NewsClassify> getData(int i){
        ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
        for (int j=i;j <=40 ; j++) {
            NewsClassify classify = new NewsClassify();
            classify.setId(j);
            classify.setTitle(j+"周");
            newsClassify.add(classify);
        }

        return newsClassify;
    }

}
