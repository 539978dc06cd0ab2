package com.jalvotra.motherandbaby.fragmnet;

/**
 * 孕期知识--内容: Fragment_Knowledge1's grid for the categories of patch D00000009.
 */
public class Fragment_Knowledge2 extends Fragment_Knowledge1 {

	public Fragment_Knowledge2() {
		code = "D00000009";
	}
}
