package com.eltavan.uartservice;

// The binder that other apps bind with the action com.eltavan.uartservice.MyUartService.
interface MyUartService {
	int sendKeycode(int keycode);
	int sendData(int cmdtype);
	int revieverData();
}
