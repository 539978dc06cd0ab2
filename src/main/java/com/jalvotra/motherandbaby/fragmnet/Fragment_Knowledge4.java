package com.jalvotra.motherandbaby.fragmnet;

/**
 * 育儿知识--内容: Fragment_Knowledge1's grid for the categories of patch D00000011.
 */
public class Fragment_Knowledge4 extends Fragment_Knowledge1 {

	public Fragment_Knowledge4() {
		code = "D00000011";
	}
}
