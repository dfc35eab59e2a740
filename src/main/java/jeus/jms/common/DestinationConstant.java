package jeus.jms.common;

/**
 * Type codes use uppercase for permanent destinations and the matching lowercase for temporary
 * ones.
 */
public interface DestinationConstant
{
	/**
	 * JEUS에서 사용되는 임시 destination(TemporaryQueue/TemporaryTopic) 이름의
	 * prefix는 "JEUS_TEMPORARY_" 로 시작한다. JEUS를 이용하지 않고 JMS를 이용할 때
	 * 일반 destination의 이름을 부여할 때는 해당 prefix를 피해야한다.
	 */
	public static final String TEMP_PREFIX 		    = "JEUS_TEMPORARY_";
	/**
	 * Yields "JEUS_TEMPORARY_QUEUE". The topic prefix yields "JEUS_TEMPORARY_TOPIC".
	 */
	public static final String TEMP_QUEUE_PREFIX 	= TEMP_PREFIX + "QUEUE";
	public static final String TEMP_TOPIC_PREFIX 	= TEMP_PREFIX + "TOPIC";
	
	/**
	 * 등록되지 않은 목적지 이거나 알 수 없는 타입의 목적지인 경우.
	 */
	public static final byte NONE = 'x';

	/**
	 * 목적지 타입.
	 */
	public static final byte QUEUE 	  = 'Q';
	public static final byte TOPIC    = 'T';
	public static final byte TEMP_QUEUE = 'q';
	public static final byte TEMP_TOPIC = 't';
	
	/**
	 * 클러스터 목적지 특성.
	 */
	public static final byte DURABLE_CLUSTER    = 0x0a;
	public static final byte NONDURABLE_CLUSTER = 0x0b;
	
	/**
	 * 로드밸런스 분배 전략 유형.
	 */
	public static final byte SERVER_WEIGHTED   = 0x01;
	public static final byte CONSUMER_WEIGHTED = 0x02;
	public static final byte ROUND_ROBIN 	   = 0x03;
	public static final byte RANDOM 		   = 0x04;
	
	/**
	 * 페일오버 할당 전략 유형.
	 */
	public static final byte DEDICATED 		= 'b';
	public static final byte DISTRIBUTE_ALL = 'c';
}
