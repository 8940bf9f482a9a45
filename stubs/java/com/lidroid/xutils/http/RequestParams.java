// Stand-in for the xUtils library (not served by any registry): only the members this app calls.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** Body parameters in the order added: {name, String (may be null) or File}; a null File is left out. */
	public final List<Object[]> params = new ArrayList<Object[]>();
	public boolean hasFile;
	public String contentType;

	public void addBodyParameter(String name, String value) {
		params.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		if (file != null) {
			params.add(new Object[] { name, file });
		}
		hasFile = true;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
