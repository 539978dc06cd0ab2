package com.jalvotra.motherandbaby.bean;

import java.io.Serializable;

/** The author block (uinfo) of a Product_info_details record; no caller reads its fields yet. */
public class Uinfo implements Serializable {
}
