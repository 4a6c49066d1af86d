// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.serializable.impl;

import com.nhb.common.BaseLoggable;
import com.nhb.common.data.PuArray;
import com.nhb.common.data.PuArrayList;
import com.nhb.common.data.PuObjectRO;
import com.nhb.common.serializable.PuSerializable;

public abstract class BasePuSerializable extends BaseLoggable implements PuSerializable {

	public abstract void read(PuObjectRO puObject);

	@Override
	public PuArray toPuArray() {
		final PuArray puArray = new PuArrayList();
		this.write(puArray);
		return puArray;
	}
}
