package com.gallatec.iptv.entity;

public class jsonUpgradeEntity {
	public String update_type;
	public String down_url;
}
