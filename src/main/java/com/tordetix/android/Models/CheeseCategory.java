package com.tordetix.android.Models;

/**
 * An entry of CheeseCategoryActivity's category list; that screen only ever clears the list.
 */
public class CheeseCategory {
}
