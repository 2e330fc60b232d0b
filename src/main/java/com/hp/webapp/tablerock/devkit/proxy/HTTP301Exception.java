package com.hp.webapp.tablerock.devkit.proxy;

/**
 * A device answered 301: the page moved to the Location it names.
 */
public class HTTP301Exception extends HTTPException {

	public HTTP301Exception(ErrorCodesFromProxy code) {
		super(code);
	}
}
