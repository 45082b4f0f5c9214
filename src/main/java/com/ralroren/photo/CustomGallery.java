/*
 * Holds one gallery entry: the image path, its selection flag and an optional rem text.
 */
package com.ralroren.photo;

public class CustomGallery {

	public String  sdcardPath;
	public boolean isSeleted = false;
	public String rem;
}
