/*
 * Holds a single mutable position value, with no other fields or behaviour.
 */
package com.pelvirel.remeds;

class ViewHolder {

	  public int position; 

	 }
