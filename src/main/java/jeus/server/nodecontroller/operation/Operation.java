package jeus.server.nodecontroller.operation;

import jeus.io.impl.StreamHandlerImpl;
import jeus.server.JeusServer;

/**
 NodeController에서 해당 명령을 가졌을때, 처리하기 위한 인터페이스

 @see AbstractOperation
 */
public interface Operation {
    /**
     * 해당 Operation의 opcode를 얻어오는 함수
     *
     * @return operation의 opcode
     */
    int getOpcode();

    /**
     *Operation 대해서 정의한 권한을 가지고 있는지 확인 여부를 얻어오는 함수
     *
     *@return 권한 확인 성공시 true, 실패 시 false
     */
    boolean isAuthorized();

    /**
     * Operation 에 대한 Security Check를 수행하는 함수
     */
    void authorize(StreamHandlerImpl handler);


    /**
     * 데이터를 받은 뒤에 권한 확인을 하는지 여부
     *
     */
    boolean needDelayedAuth();

    boolean needData();

    boolean hasNextData();

    /**
     * 다음 Field의 길이
     */
    int getNextDataLength();
    void parseData(byte[] data);
    void execute(StreamHandlerImpl handler, JeusServer server) throws Exception;

    /**
     * 해당 Operation 실행 시 잘못된 예외를 처리하는 함수
     */
    void handleError(StreamHandlerImpl handler, Exception e);

    /**
     * 다음 실행할 Operation 생성
     */
    Operation nextOperation();
}
