package com.jalvotra.motherandbaby.fragmnet;

/**
 * 分娩知识--内容: Fragment_Knowledge1's grid for the categories of patch D00000010.
 */
public class Fragment_Knowledge3 extends Fragment_Knowledge1 {

	public Fragment_Knowledge3() {
		code = "D00000010";
	}
}
