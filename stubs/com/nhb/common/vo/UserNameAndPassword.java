// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserNameAndPassword {

	private String userName;
	private String password;
}
