package galnovik.odcc.smb.mode;

/**
 * 包装班车信息和司机信息
 *
 */
public class TrainInfoWithDriver {

	// 班车信息
	public SMBAPPCloud.TrainInfo trainInfo;

	// 司机信息
	public SMBAPPCloud.QueryCarInfoResponseCommand carInfo;

}
