package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.communicate.core.Basic.AEF;
import com.mivetec.omcs.proto.BroadcastAudioContract;
import com.mivetec.omcs.proto.BroadcastContract;
import com.mivetec.omcs.proto.GroupContract;
import com.mivetec.omcs.proto.RecruitOrFireContract;
import com.mivetec.omcs.utils.BufferUtils;

/**
 * 动态虚拟组（有关命令）原始对外接口。
 */
public class DynamicGroupOutter
{
	
	/**
	 * Each code selects the operation that send or query carries. The codes must stay distinct,
	 * and changing one changes what the other side receives.
	 */
	public final static int RECRIT = -187;
 public final static int FIRE = -186;
 public final static int JOINGROUP = -197;
 public final static int QUITGROUP = -196;
 public final static int BroadcastAudioByServer = -180; //向某个分组，执行广播一个语音消息。
 public final static int BroadcastByServer = -188; //向某个分组广播一条消息。
 public final static int Broadcast = -189;

    
    /**
     * 申请加入动态组。
     * @param groupID 组ID
     * @return false when the join request could not be sent.
     */
    public static boolean JoinGroup(String groupID)
    {
    	try{
            AEF.getSingleton().getCustomizeOutter().send(JOINGROUP, new GroupContract(groupID).toBytes());
            return true;
        }catch(Exception e){}
    	return false;
    }

    /**
     * 退出动态组。
     * @param groupID 组ID
     * @return false when the quit request could not be sent.
     */
    public static boolean QuitGroup(String groupID)
    {
    	try{
            AEF.getSingleton().getCustomizeOutter().send(QUITGROUP, new GroupContract(groupID).toBytes());
            return true;
        }catch(Exception e){}
    	return false;
    }
    
    /**
     * 给动态组广播消息。
     * @param groupID 组ID
     * @param broadcastType 广播类型
     * @param broadcastContent 广播内容
     */
    public static void BroadcastByServer(String groupID, int broadcastType, byte[] broadcastContent)
    {
        // Unlike join, quit, recruit and fire, this has no try block. Exceptions from building or
        // sending reach the caller. The sender is always the current user, with CONTINUE and false
        // passed as fixed options.
        BroadcastContract contract
        = new BroadcastContract(
        		AEF.getSingleton().getCurrentUserID(),
        		groupID, broadcastType, broadcastContent, 
        		ActionTypeOnChannelIsBusy.CONTINUE, false);
        
        AEF.getSingleton().getCustomizeOutter().send(BroadcastByServer, contract.toBytes());
    }

    /**
     * 给动态组广播语音消息。
     * @param groupID 组ID
     * @param audioData 音频内容
     */
    public static void BroadcastAudioByServer(String groupID, byte[] audioData)
    {
        BroadcastAudioContract contract = new BroadcastAudioContract(AEF.getSingleton().getCurrentUserID(), groupID, audioData);

        AEF.getSingleton().getCustomizeOutter().send(BroadcastAudioByServer, contract.toBytes());
    }
    
    /**
     * 招募组成员。
     * @param groupID 组ID
     * @param memberID 招募的人的ID
     */
    public static boolean Recruit(String groupID, String memberID)
    {
    	// This is a blocking query. Its result is the first boolean read from the reply. Any
    	// exception, including one from reading an empty reply, gives false.
    	try{
            RecruitOrFireContract contract = new RecruitOrFireContract(groupID, memberID);
            byte[] response = AEF.getSingleton().getCustomizeOutter().query(RECRIT, contract.toBytes());
            return BufferUtils.wrappedBuffer(response).readBoolean();
        }catch(Exception e){}
    	return false;        
    }

    /**
     * 开除。
     * @param groupID 组ID
     * @param memberID 被开除人ID
     */
    public static boolean Fire(String groupID, String memberID)
    {
    	// Fire is one-way: true tells only that the request went out, false that it could not be
    	// sent.
    	try{
            RecruitOrFireContract contract = new RecruitOrFireContract(groupID, memberID);
            AEF.getSingleton().getCustomizeOutter().send(FIRE, contract.toBytes());
            return true;
        }catch(Exception e){}
    	return false;
    }
}
