package com.talvetra.momomessage;

public final class R {
	private R() {
	}
}
