package com.gallatec.iptv.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {}
