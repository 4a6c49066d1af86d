/*
 * Response base that adds a status and a message text after the base ids. Its _write/_read are
 * final, so concrete responses extend through __write/__read. The resulting wire order is
 * messageId, applicationId, status, message, then subclass fields.
 */
package com.lanrelor.ams.message;

import com.lanrelor.ams.utils.Status;
import com.nhb.common.data.PuArray;
import com.nhb.common.data.PuElement;
import com.nhb.common.data.PuObject;
import com.nhb.common.data.PuValue;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public abstract class AMSBaseMessageResponse extends AMSBaseMessage implements AMSMessageResponse {

	private Status status;

	private String message;

	@Override
	protected final void _write(PuArray puArray) {
		// A null status is sent as OK's code, the same convention AssetVO uses.
		puArray.addFrom(this.getStatus() == null ? Status.OK.getCode() : this.getStatus().getCode());
		puArray.addFrom(this.getMessage());
		this.__write(puArray);
	}

	@Override
	protected final void _read(PuArray puArray) {
		this.setStatus(Status.fromCode(((PuValue) puArray.remove(0)).getInteger()));
		this.setMessage(((PuValue) puArray.remove(0)).getString());
		this.__read(puArray);
	}

	protected void __write(PuArray puArray) {
		// to be implemented in concrete class
	}

	protected void __read(PuArray puArray) {
		// to be implemented in concrete class
	}

	@Override
	public PuElement toPuElement() {
		// Builds a PuObject from this instance's properties, not the positional array form that
		// write produces.
		return PuObject.fromObject(this);
	}
}
