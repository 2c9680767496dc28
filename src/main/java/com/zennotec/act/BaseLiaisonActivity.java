/*
 * Adds isMixedFeed(), which BaseActivity checks to exempt home from finish-all.
 */
package com.zennotec.act;

public abstract class BaseLiaisonActivity extends BaseActivity
{
	public abstract boolean isMixedFeed();
}
