/*
 * Serializable base giving subclasses an id and created_at/updated_at strings.
 */
package com.mibedex.pento.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
	public long id;
	public String created_at;
	public String updated_at;
}
