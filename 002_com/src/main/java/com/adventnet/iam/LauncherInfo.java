package com.adventnet.iam;

import java.util.Map;

/**
 * What the launcher shows of a service: its display name, description, the text of its link and
 * the link to learn more, as ProtoToZliteUtil.toLauncherInfo fills them.
 */
public class LauncherInfo extends VO {

	private static final long serialVersionUID = 1L;

	private String displayName = null;
	private String description = null;
	private String linkDescription = null;
	private String learnMoreLink = null;

	public LauncherInfo() {
	}

	public LauncherInfo(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.displayName = getString(map.get("DISPLAY_NAME"));
		this.description = getString(map.get("DESCRIPTION"));
		this.linkDescription = getString(map.get("LINK_DESCRIPTION"));
		this.learnMoreLink = getString(map.get("LEARN_MORE_LINK"));
		super.initialize(map);
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	public String getLinkDescription() {
		return linkDescription;
	}

	public String getLearnMoreLink() {
		return learnMoreLink;
	}
}
