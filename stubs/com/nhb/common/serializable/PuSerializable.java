// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.serializable;

import com.nhb.common.data.PuArray;

public interface PuSerializable {

	void write(PuArray puArray);

	void read(PuArray puArray);

	PuArray toPuArray();
}
